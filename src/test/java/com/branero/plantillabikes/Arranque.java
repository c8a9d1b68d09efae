/*
 * Starts the local stations server, takes the app from the launcher intent to the map, and waits
 * until the stations are drawn. It then prints the visible views of the map screen and of any open
 * dialog, followed by the camera, each lane and each station marker. The server is stopped in
 * finally, even when the wait fails.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jcdecaux.StationsServer;

/**
 * The app's start here, where Robolectric is its host: the launcher intent, then what the app
 * opens by itself, then what the screen shows. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		StationsServer servidor = App.servidor();
		try {
			final Activity mapa = App.hastaElMapa().get();
			final GoogleMap map = App.mapa(mapa);
			// At least one marker and a visible refresh button mean the first load is finished.
			App.esperar(() -> !map.getMarkers().isEmpty() && mapa.findViewById(R.id.bActualizar).isShown());
			System.out.println("== " + mapa.getClass().getSimpleName() + ": " + mapa.getTitle());
			pantalla(mapa.getWindow().getDecorView(), "  ");
			// getShownDialogs also lists dialogs that were dismissed, so only those still showing
			// are printed.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing()) {
					System.out.println("== Diálogo: " + org.robolectric.Shadows.shadowOf(d).getTitle());
					pantalla(d.getWindow().getDecorView(), "  ");
				}
			System.out.println("== Mapa: centro " + map.getCameraPosition().target + ", zoom " + map.getCameraPosition().zoom);
			for (Polyline p : map.getPolylines())
				System.out.println("  carril de " + p.getPoints().size() + " puntos, desde " + p.getPoints().get(0) + (p.isVisible() ? "" : " (oculto)"));
			for (Marker m : map.getMarkers())
				System.out.println("  estación " + m.getTitle() + " en " + m.getPosition() + (m.isVisible() ? "" : " (oculta)"));
		} finally {
			servidor.stop();
		}
	}

	/**
	 * Walks the view tree depth first and skips any view that is not shown, along with its
	 * children; the indent passed down never grows, so the output stays flat.
	 */
	private static void pantalla(View v, String sangria) {
		if (!v.isShown())
			return;
		// Text views with non-empty text print that text, clickable images print as buttons under
		// their content description, and every other view is only searched for children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(sangria + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		else if (v instanceof ImageView && v.isClickable())
			System.out.println(sangria + "botón: " + v.getContentDescription());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				pantalla(((ViewGroup) v).getChildAt(i), sangria);
	}
}
