/*
 * Shows a loading screen while CarrilesData is loaded on a background thread by the inner
 * TareaCarga task, then opens MapActivity. If the data is already loaded, onCreate skips the task
 * and forwards at once. The task passes its progress to the UI thread for the sphere view. On
 * success it animates the sphere out and the fin image in, and the end of that animation starts
 * the map; on failure it shows a toast and closes.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branero.plantillabikes.data.CarrilesData;
import com.branero.plantillabikes.data.ProgressInterface;
import com.branero.plantillabikes.vistas.ProgressBarTuneada;

public class SplashActivity extends Activity {
	private static final String DEBUG_TAG = "SplashActivity";

	ProgressBarTuneada esfera;
	TextView textView;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		textView = (TextView)this.findViewById(R.id.progressInfo);
		textView.setText(this.getResources().getString(R.string.Loading));

		esfera = (ProgressBarTuneada) this.findViewById(R.id.splash_esfera);


		if(!CarrilesData.loaded())
		{
			Log.d(DEBUG_TAG, "datos no cargados");
			new TareaCarga().execute();
		}
		else
		{
			// Finishing here takes the splash off the back stack, so pressing back in the map does
			// not return to it.
			startActivity(new Intent(this, MapActivity.class));
			this.finish();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onBackPressed() {
		//no se permite ir hacia atrás durante la carga
	}

	/**
	 * Runs the load off the UI thread and is itself the ProgressInterface given to CarrilesData,
	 * so progress reported from the background reaches the sphere view.
	 */
	public class TareaCarga extends AsyncTask<Void, Void, Void> implements ProgressInterface
	{
		private  static final String DEBUG_TAG = "TareaCarga";
		/**
		 * Starts true and is set false only in the catch of doInBackground; onPostExecute branches
		 * on it.
		 */
		boolean correcto = true;

		@Override
		protected Void doInBackground(Void... params) {
			copiarMapa();
			try
			{
				CarrilesData.getInstance(this, SplashActivity.this.getApplicationContext());
			}
			catch( Exception e)
			{
				// On failure correcto stays false, so onPostExecute shows the error and closes the
				// splash; the next launch loads again.
				Log.e(DEBUG_TAG, "Error al cargar los datos", e);
				correcto = false;
				publishProgress();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!correcto) { //en caso de error avisamos y cerramos
				Toast.makeText(SplashActivity.this, R.string.errorCarga, Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			esfera.setProgress(100);
			textView.setText(getResources().getString(R.string.Finish));

			RelativeLayout contenedor = (RelativeLayout) findViewById(R.id.RelativeLayout1);
			ImageView fin = (ImageView) findViewById(R.id.finCarga);

			// Starts the fin image shifted right by half the layout width plus half the sphere
			// width and slides it into place.
			TranslateAnimation right = new TranslateAnimation (contenedor.getWidth()/2+esfera.getWidth()/2, 0.0f, 0.0f, 0.0f);
			right.setDuration(500);
			// Fill-after keeps each view at its end position when its 500 ms animation stops,
			// instead of jumping back.
			right.setFillAfter(true);

			// Moves the sphere left by the same distance. For example, a 1080 px layout and a 300
			// px sphere give 540+150=690 px; the widths are ints, so halving an odd width rounds
			// down.
			TranslateAnimation left = new TranslateAnimation (0.0f, -contenedor.getWidth()/2-esfera.getWidth()/2, 0.0f, 0.0f);
			left.setDuration(500);
			left.setFillAfter(true);

			// Only the incoming image's animation has a listener, so its end opens the map and
			// closes the splash.
			right.setAnimationListener(new Animation.AnimationListener() {	
				@Override
				public void onAnimationStart(Animation animation) {}					
				@Override
				public void onAnimationRepeat(Animation animation) {}					
				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent(SplashActivity.this, MapActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			});

			esfera.startAnimation(left);
			fin.setVisibility(View.VISIBLE);
			fin.startAnimation(right);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

			@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate();
			// Shows the value stored by actualizaProgreso; the publishProgress in the catch of
			// doInBackground just repaints the last value.
			esfera.setProgress(actualProgress);
		}
		
		private int actualProgress = 0;

		/**
		 * Called from the background thread; the value is stored before publishing so that
		 * onProgressUpdate reads it on the UI thread.
		 */
		@Override
		public void actualizaProgreso(int progress) {
			actualProgress = progress;
			publishProgress();
		}


		private void copiarMapa()
		{
		}
	}
}
