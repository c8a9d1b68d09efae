/*
 * A five-page help dialog shown over a parent Activity. The back and forward buttons move a page
 * index, and muestraVista rebuilds the content area for that index each time, also choosing which
 * navigation buttons appear. Page 2 links a checkbox to UsageStatisticsManager, and page 3 starts
 * the no-ads purchase through ShopManager. Page 4 can offer a "don't show again" box that writes
 * the preference read by mostrarAyudaInicio. The buttons are looked up in onCreate, so
 * muestraVista only works after the dialog is created.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branero.plantillabikes.shop.ShopManager;
import com.branero.plantillabikes.util.UsageStatisticsManager;

public class AyudaActivity extends Dialog {

	private ImageButton bAtras;
	private ImageButton bAlante;
	private Button bTerminar;

	/**
	 * Index of the page on screen, kept between 0 and nVistas-1 by the two button handlers.
	 */
	private int vistaActual = 0;
	/**
	 * Must match the switch cases in muestraVista: with 5 pages, the last index is 4 and shows the
	 * finish button.
	 */
	private int nVistas = 5;

	/**
	 * When false, the last page hides the "don't show again" checkbox.
	 */
	private boolean mostrarNoVolverAMostrar;

	/**
	 * Kept so the purchase flow on page 3 starts from the Activity rather than the dialog's
	 * context.
	 */
	private  Activity padre;

	public AyudaActivity(Activity padre, boolean mostrarNoVolverAMostrar){
		super(padre);
		this.padre = padre;
		this.mostrarNoVolverAMostrar = mostrarNoVolverAMostrar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ayuda);

		bAtras = (ImageButton) findViewById(R.id.bAtras);
		bAlante = (ImageButton) findViewById(R.id.bAdelante);
		bTerminar = (Button) findViewById(R.id.bTerminar);

		bAtras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On page 0 the index stays at 0 and the same page is redrawn.
				if (vistaActual > 0) vistaActual--;
				muestraVista();
			}
		});

		bAlante.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last page the index stays put; from page 3, one click reaches index 4.
				if (vistaActual < nVistas-1) vistaActual ++;
				muestraVista();
			}
		});

		bTerminar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		// getDimensionPixelSize converts each dimension to whole pixels for the current screen
		// density.
		float minimo = getContext().getResources().getDimensionPixelSize(R.dimen.minimoDialogo);
		float maximo = getContext().getResources().getDimensionPixelSize(R.dimen.maximoDialogo);
		DisplayMetrics dm  = getContext().getResources().getDisplayMetrics();
		
		// If either dimension is wider than the screen, the dialog fills the width. Otherwise the
		// width is fixed at the maximum.
		if(minimo > dm.widthPixels || maximo > dm.widthPixels){
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		}else{
			lp.width= (int) maximo;
		}
		
		// The changed width only takes effect once the attributes are written back to the window.
		getWindow().setAttributes(lp);

		setTitle(getContext().getResources().getString(R.string.ayuda));
		// Draws page 0 now that the buttons exist and have their listeners.
		muestraVista();
	}

	/**
	 * Método que cambia la vista actual.
	 */
	private void muestraVista() {

		if (vistaActual == 0) {
			// INVISIBLE keeps the back button's space on the first page, while GONE on the last
			// page lets the finish button take the forward button's place.
			bAtras.setVisibility(View.INVISIBLE);
			bAlante.setVisibility(View.VISIBLE);
			bTerminar.setVisibility(View.GONE);

		} else if (vistaActual == nVistas-1) {
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.GONE);
			bTerminar.setVisibility(View.VISIBLE);
		} else {
			bAtras.setVisibility(View.VISIBLE);
			bAlante.setVisibility(View.VISIBLE);
			bTerminar.setVisibility(View.GONE);
		}


		LinearLayout v = (LinearLayout) findViewById(R.id.contenedorVista);
		// Only one page is in the container at a time, and each visit inflates fresh views and
		// attaches new listeners to them.
		v.removeAllViews();
		switch (vistaActual) {
		case 0:
			v.addView(View.inflate(getContext(), R.layout.ayuda_selector, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 1:
			v.addView(View.inflate(getContext(), R.layout.ayuda_colores, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case 2:
			v.addView(View.inflate(getContext(), R.layout.ayuda_analytics, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// These ids belong to the page just added, so the lookup must come after addView.
			CheckBox cUsage = (CheckBox) findViewById(R.id.cUsage);
			TextView tLicense = (TextView) findViewById(R.id.tAnalyticsLicense);
			// The license text is stored as HTML markup and rendered with Html.fromHtml.
			tLicense.setText(Html.fromHtml(getContext().getResources().getString(R.string.googleAnalyticsLicense)));

			// The box shows the stored setting; only the user's changes alter it.
			cUsage.setChecked(UsageStatisticsManager.getInstance().isEnabled());
			UsageStatisticsManager.getInstance().setUsageStatisticsEnabled(cUsage.isChecked());

			cUsage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					UsageStatisticsManager.getInstance().setUsageStatisticsEnabled(isChecked);
				}
			});
			break;

		case 3:
			v.addView(View.inflate(getContext(), R.layout.ayuda_anuncios, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			findViewById(R.id.dialogoComprar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ShopManager.getInstance().buyNoAds(padre);
				}
			});
			break;
		case 4:
			v.addView(View.inflate(getContext(), R.layout.ayuda_final, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxNoRepetir);

			// The box is hidden if the caller did not ask for it, or if the stored flag already
			// turns off help at start.
			if(!mostrarNoVolverAMostrar){
				checkBox.setVisibility(View.GONE);
				break;
			}

			if(!mostrarAyudaInicio(getContext())){
				checkBox.setVisibility(View.GONE);
				break;
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// The stored flag is the inverse of the box: checked writes false, unchecked
					// writes true.
					if(isChecked){
						SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
						edit.putBoolean(MOSTRAR_AYUDA_INICIAL, false);
						edit.commit();
					}else{
						SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
						edit.putBoolean(MOSTRAR_AYUDA_INICIAL, true);
						edit.commit();
					}
				}
			});


			break;
		}
	}
	private static final String MOSTRAR_AYUDA_INICIAL = "MostrarAyudaInicial2";
	
	/**
	 * Returns true when the key has never been written, so help shows at start until the box on
	 * the last page is checked.
	 */
	public static boolean mostrarAyudaInicio(Context c){		
		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(MOSTRAR_AYUDA_INICIAL, true);
	}
}
