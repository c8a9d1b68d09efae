package com.branero.plantillabikes;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void nuevoProceso() throws Exception {
		App.nuevoProceso();
	}

	/** J1: loading text and wheel, back ignored, then "Finish", the end image and the map; later launches skip the load. */
	@Test
	public void cargaYAbreElMapa() throws Exception {
		List<Runnable> carga = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(carga::add);

		// A copy of db.db that fails is told and closes the splash; what it leaves is copied again.
		File db = RuntimeEnvironment.getApplication().getDatabasePath("db.db");
		File ocupado = new File(db, "ocupado");
		ocupado.mkdirs();
		Activity fallida = App.abrir(App.lanzador()).get();
		carga.get(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals(fallida.getString(R.string.errorCarga), ShadowToast.getTextOfLatestToast());
		assertTrue(fallida.isFinishing());
		ocupado.delete();
		db.delete();
		db.createNewFile();

		final Activity splash = App.abrir(App.lanzador()).get();
		TextView texto = (TextView) splash.findViewById(R.id.progressInfo);
		assertEquals(splash.getString(R.string.Loading), texto.getText().toString());
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		carga.get(1).run();

		final ProgressBar rueda = (ProgressBar) splash.findViewById(R.id.splash_esfera);
		App.esperar(() -> rueda.getProgress() == 100);
		assertEquals(splash.getString(R.string.Finish), texto.getText().toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.finCarga).getVisibility());
		App.esperar(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MapActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// With the data loaded, a later launch goes straight to the map.
		Activity otra = App.abrir(App.lanzador()).get();
		assertEquals(MapActivity.class.getName(), shadowOf(otra).getNextStartedActivity().getComponent().getClassName());
		assertTrue(otra.isFinishing());
	}
}
