/*
 * Checks the lanes that the bundled data draws on the map, the lanes button that hides and shows
 * them, the starting camera, and the progress CarrilesData reports while it loads the sections.
 */
package com.branero.plantillabikes;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.branero.plantillabikes.data.CarrilesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarrilesTest {

	@Before
	public void nuevoProceso() throws Exception {
		// Clears the saved singletons so that each test loads CarrilesData afresh.
		App.nuevoProceso();
	}

	/** J2: one polyline per section of db.db, the lanes button, and the camera on Valencia. */
	@Test
	public void dibujaYOcultaLosCarriles() throws Exception {
		Activity mapa = App.hastaElMapa().get();
		GoogleMap map = App.mapa(mapa);
		List<Polyline> carriles = map.getPolylines();
		assertEquals(5, carriles.size());
		// Exact equality is checked, so the expected point is built from float literals widened to
		// double, and it must match the stored point bit for bit.
		assertEquals(new LatLng(39.4786f, -0.3602f), carriles.get(0).getPoints().get(0));
		assertEquals(39.4699, map.getCameraPosition().target.latitude, 1e-4);
		assertEquals(-0.3763, map.getCameraPosition().target.longitude, 1e-4);
		assertEquals(14, map.getCameraPosition().zoom, 0);

		// The first click hides every lane and the second shows them all again.
		mapa.findViewById(R.id.bCarriles).performClick();
		for (Polyline p : carriles)
			assertFalse(p.isVisible());
		mapa.findViewById(R.id.bCarriles).performClick();
		for (Polyline p : carriles)
			assertTrue(p.isVisible());
	}

	/** Progress goes 0, then k*100/n after section k of n, then 100. */
	@Test
	public void progresoPorTramo() {
		final List<Integer> progreso = new ArrayList<Integer>();
		new CarrilesData(progreso::add, RuntimeEnvironment.getApplication());
		// With five sections: 0 first, then 20, 40, 60, 80 and 100 after each section, and a final
		// 100 at the end, seven values in all.
		assertEquals(Arrays.asList(0, 20, 40, 60, 80, 100, 100), progreso);
	}
}
