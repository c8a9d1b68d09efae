/*
 * Runs the map against a local stations server that reads a per-test copy of the station file, so
 * a test can rewrite the file to change what the server returns. The tests cover the first load
 * and its cache file, refreshes by button, on resume and by timer, a server that is down, cached
 * data replaced by changed data, the icons for each mode, the filter, and the balloon with its
 * favourite. estacion parses one station straight from the file so that a test can compare its
 * icons with the markers' icons.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.branero.plantillabikes.cosasMapa.MarkerManager;
import com.branero.plantillabikes.data.Station;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jcdecaux.StationsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stations on the map, against the JCDecaux stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class EstacionesTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private File datos;
	private StationsServer servidor;

	@Before
	public void arrancar() throws Exception {
		App.nuevoProceso();
		datos = carpeta.newFile("stations.json");
		// The copy lets a test edit the server's data without touching the shared file.
		Files.copy(new File(StationsServer.DATA).toPath(), datos.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		servidor = App.servidor(datos);
	}

	@After
	public void parar() {
		servidor.stop();
	}

	private static Station estacion(int numero) throws Exception {
		// The file holds one station per line, each starting with {"number": N, and most ending
		// with a comma, which is stripped so that JSONObject can parse the line.
		for (String linea : Files.readAllLines(new File(StationsServer.DATA).toPath(), StandardCharsets.UTF_8))
			if (linea.startsWith("{\"number\": " + numero + ","))
				return new Station(new JSONObject(linea.replaceAll(",$", "")));
		// Null when no line carries that number.
		return null;
	}

	/**
	 * Must be called right after a reload starts: it checks the loading state (button hidden,
	 * progress shown), then waits until the button is back and the progress is gone.
	 */
	private static void esperarRecarga(final Activity mapa) throws InterruptedException {
		assertFalse(mapa.findViewById(R.id.bActualizar).isShown());
		assertTrue(mapa.findViewById(R.id.progresoActualizar).isShown());
		App.esperar(() -> mapa.findViewById(R.id.bActualizar).isShown());
		assertFalse(mapa.findViewById(R.id.progresoActualizar).isShown());
	}

	/** J3: one marker per Valence station, the cache, refresh, timer, stale data on resume, a server down. */
	@Test
	public void cargaRefrescaYCachea() throws Exception {
		ActivityController<Activity> controlador = App.mapaConEstaciones(13);
		Activity mapa = controlador.get();
		assertNull(App.marcador(mapa, "101"));
		// The first load leaves the cache file in the activity's cache directory.
		assertTrue(new File(mapa.getCacheDir(), "estaciones.bin").exists());

		mapa.findViewById(R.id.bActualizar).performClick();
		esperarRecarga(mapa);
		assertEquals(13, App.mapa(mapa).getMarkers().size());

		// Data under 3 minutes old is kept on resume; older data is loaded again.
		controlador.pause().resume();
		// Data just loaded is fresh, so the resume leaves the refresh button shown and starts no
		// reload.
		assertTrue(mapa.findViewById(R.id.bActualizar).isShown());
		Field marcadores = MapActivity.class.getDeclaredField("markerManager");
		marcadores.setAccessible(true);
		((MarkerManager) marcadores.get(mapa)).lastLoadTime -= 3 * 60 * 1000 + 1;
		controlador.pause().resume();
		esperarRecarga(mapa);

		// The 60 s timer's task reloads the same way.
		Field tarea = MarkerManager.class.getDeclaredField("tarea");
		tarea.setAccessible(true);
		((Runnable) tarea.get(marcadores.get(mapa))).run();
		shadowOf(Looper.getMainLooper()).runOneTask();
		esperarRecarga(mapa);

		servidor.stop();
		// With the server stopped, a refresh still passes through the loading state, and the 13
		// markers already drawn stay.
		mapa.findViewById(R.id.bActualizar).performClick();
		esperarRecarga(mapa);
		assertEquals(13, App.mapa(mapa).getMarkers().size());

		// A new start draws from the cache, and keeps it when the fresh data can't be had.
		App.nuevoProceso();
		App.mapaConEstaciones(13);
	}

	/** Cache first, then the fresh data replaces it when the count or a station changes. */
	@Test
	public void compararConDatosNuevos() throws Exception {
		App.mapaConEstaciones(13);
		String todas = new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8);
		// Removes station 13's line and the comma before it; the dot does not match a newline, so
		// no other line goes.
		String sin13 = todas.replaceAll(",\\n\\{\"number\": 13,.*", "");
		Files.write(datos.toPath(), sin13.getBytes(StandardCharsets.UTF_8));
		App.nuevoProceso();
		// A new start draws 13 stations from the cache, and waiting for 12 means the fresh data,
		// one station shorter, has replaced them.
		Activity mapa = App.mapaConEstaciones(12).get();
		assertNull(App.marcador(mapa, "13"));

		// The count stays at 13 while one latitude changes, and that change alone must also cause
		// a redraw, shown by station 1's marker moving.
		Files.write(datos.toPath(), todas.replace("39.4697", "39.4700").getBytes(StandardCharsets.UTF_8));
		App.nuevoProceso();
		mapa = App.mapaConEstaciones(13).get();
		final Activity ultimo = mapa;
		App.esperar(() -> App.marcador(ultimo, "1").getPosition().latitude == 39.4700);

		// Until the redraw, a balloon still finds the station that the fresh data has dropped.
		Files.write(datos.toPath(), sin13.getBytes(StandardCharsets.UTF_8));
		List<Runnable> descarga = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the download can be run by hand;
		// station 13's balloon is opened before the main looper redraws.
		ShadowPausedAsyncTask.overrideExecutor(descarga::add);
		mapa.findViewById(R.id.bActualizar).performClick();
		descarga.get(0).run();
		App.marcador(mapa, "13").showInfoWindow();
		App.esperar(() -> App.mapa(ultimo).getMarkers().size() == 12);
	}

	/** J4: the mode button switches each icon between bikes and free docks. */
	@Test
	public void modoAndandoOEnBici() throws Exception {
		Activity mapa = App.mapaConEstaciones(13).get();
		Station llena = estacion(7);
		Marker marcador = App.marcador(mapa, "7");
		// assertSame shows that a Station parsed from the file gives the very bitmap instance the
		// marker uses for the same mode.
		assertSame(llena.getBitmap(MarkerManager.ModoUsuario.ANDANDO), marcador.getIcon().getBitmap());
		mapa.findViewById(R.id.bModo).performClick();
		assertSame(llena.getBitmap(MarkerManager.ModoUsuario.ENBICI), marcador.getIcon().getBitmap());
		// Makes sure the two modes really use different bitmaps, so the check above is not passing
		// trivially.
		assertNotSame(llena.getBitmap(MarkerManager.ModoUsuario.ANDANDO), marcador.getIcon().getBitmap());
		mapa.findViewById(R.id.bModo).performClick();
		assertSame(llena.getBitmap(MarkerManager.ModoUsuario.ANDANDO), marcador.getIcon().getBitmap());
	}

	/** J5: the filter goes all, favourites, none, all. */
	@Test
	public void filtro() throws Exception {
		// Station 3 is saved as a favourite under key fav3 in the favoritos preferences before the
		// map opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("favoritos", Context.MODE_PRIVATE).edit().putBoolean("fav3", true).commit();
		Activity mapa = App.mapaConEstaciones(13).get();
		GoogleMap map = App.mapa(mapa);
		View filtro = mapa.findViewById(R.id.bFiltro);
		// First click: only favourites are visible; second: no marker; third: all markers again.
		filtro.performClick();
		for (Marker m : map.getMarkers())
			assertEquals(m.getTitle().equals("3"), m.isVisible());
		filtro.performClick();
		for (Marker m : map.getMarkers())
			assertFalse(m.isVisible());
		filtro.performClick();
		for (Marker m : map.getMarkers())
			assertTrue(m.isVisible());
	}

	/** J6: the balloon, the favourite it toggles (kept across a restart), and back. */
	@Test
	public void globoYFavorita() throws Exception {
		Activity mapa = App.mapaConEstaciones(13).get();
		GoogleMap map = App.mapa(mapa);
		Marker marcador = App.marcador(mapa, "1");
		marcador.showInfoWindow();
		View globo = map.getInfoWindowShown();
		assertEquals("Plaza del Ayuntamiento", ((TextView) globo.findViewById(R.id.TituloGlobo)).getText().toString());
		assertEquals("10", ((TextView) globo.findViewById(R.id.NumberAvaliable)).getText().toString());
		assertEquals("10", ((TextView) globo.findViewById(R.id.NumberFree)).getText().toString());
		assertEquals(R.drawable.no_fav, estrella(map));

		// Tapping the balloon toggles the star, while the marker keeps its walking-mode icon.
		map.tapInfoWindow();
		assertEquals(R.drawable.fav, estrella(map));
		assertSame(estacion(1).getBitmap(MarkerManager.ModoUsuario.ANDANDO), marcador.getIcon().getBitmap());

		// The first back press closes the balloon and leaves the activity open; the second
		// finishes it.
		mapa.onBackPressed();
		assertFalse(marcador.isInfoWindowShown());
		assertFalse(mapa.isFinishing());
		mapa.onBackPressed();
		assertTrue(mapa.isFinishing());

		// After a new start station 1 is still a favourite, so the favourite is read back from
		// storage; tapping again unmarks it.
		App.nuevoProceso();
		mapa = App.mapaConEstaciones(13).get();
		App.marcador(mapa, "1").showInfoWindow();
		assertEquals(R.drawable.fav, estrella(App.mapa(mapa)));
		App.mapa(mapa).tapInfoWindow();
		assertEquals(R.drawable.no_fav, estrella(App.mapa(mapa)));
	}

	private static int estrella(GoogleMap map) {
		// Reads which drawable resource the balloon's star was created from.
		ImageButton estrella = (ImageButton) map.getInfoWindowShown().findViewById(R.id.imageButtonFavoritos);
		return shadowOf(estrella.getDrawable()).getCreatedFromResId();
	}
}
