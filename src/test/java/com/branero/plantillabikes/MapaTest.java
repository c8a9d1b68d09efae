/*
 * Checks what the map screen starts: the stopwatch, the help pages, the update and announcement
 * alerts, and the remove-ads offer. Each test clears the singletons first, and otroMapa opens a
 * new MapActivity directly, standing for a later opening of the app that shares the same
 * preferences. dialogo finds the dialog of a given class that is currently open.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branero.plantillabikes.shop.DialogoAlertaInicial;
import com.branero.plantillabikes.shop.ShopManager;
import com.branero.plantillabikes.vistas.DialogoAlertaActualizacion;
import com.branero.plantillabikes.vistas.DialogoAlertaAnuncio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the map screen starts: stopwatch, help, alerts and the remove-ads offer. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {

	private SharedPreferences prefs;

	@Before
	public void nuevoProceso() throws Exception {
		App.nuevoProceso();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static Activity otroMapa() throws Exception {
		return App.abrir(new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialogo(Class<T> clase) {
		// Returns the last shown dialog of that class that is still showing, or null when none is
		// open.
		T abierto = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (clase.isInstance(d) && d.isShowing())
				abierto = (T) d;
		return abierto;
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** J7: start at 00:00:00 and tick, reset, close; a start under 2 h old resumes on a new map. */
	@Test
	public void cronometro() throws Exception {
		Activity mapa = App.hastaElMapa().get();
		final View crono = mapa.findViewById(R.id.dragTimer);
		assertFalse(crono.isShown());
		mapa.findViewById(R.id.bCronometro).performClick();
		assertTrue(crono.isShown());
		App.esperar(() -> texto(crono, R.id.textoContador).equals("00:00:00"));
		// The check compares strings, which works because the counter is fixed-width HH:MM:SS:
		// "00:00:05" sorts before "00:00:06".
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		App.esperar(() -> texto(crono, R.id.textoContador).compareTo("00:00:05") >= 0);

		// Tapping the counter shows its buttons; reset hides them again and sets the count back to
		// zero.
		mapa.findViewById(R.id.textoContador).performClick();
		assertTrue(crono.findViewById(R.id.layoutBotones).isShown());
		crono.findViewById(R.id.bReset).performClick();
		assertFalse(crono.findViewById(R.id.layoutBotones).isShown());
		App.esperar(() -> texto(crono, R.id.textoContador).equals("00:00:00"));

		mapa.findViewById(R.id.textoContador).performClick();
		crono.findViewById(R.id.bClose).performClick();
		assertFalse(crono.isShown());
		assertFalse(otroMapa().findViewById(R.id.dragTimer).isShown());

		// A start saved 119 minutes ago is under 2 hours, so a new map resumes the stopwatch; at
		// 121 minutes it stays hidden, and pressing the stopwatch starts again from 00:00:00.
		prefs.edit().putLong("startTimer", System.currentTimeMillis() - Duration.ofMinutes(119).toMillis()).commit();
		assertTrue(otroMapa().findViewById(R.id.dragTimer).isShown());
		prefs.edit().putLong("startTimer", System.currentTimeMillis() - Duration.ofMinutes(121).toMillis()).commit();
		Activity viejo = otroMapa();
		final View parado = viejo.findViewById(R.id.dragTimer);
		assertFalse(parado.isShown());
		viejo.findViewById(R.id.bCronometro).performClick();
		App.esperar(() -> texto(parado, R.id.textoContador).equals("00:00:00"));
	}

	/** J8: five pages, statistics box, buy button, "don't show again" only at start-up. */
	@Test
	public void ayuda() throws Exception {
		Activity mapa = App.hastaElMapa().get();
		AyudaActivity ayuda = dialogo(AyudaActivity.class);
		// On the first page the back button is invisible but still takes up its space.
		assertEquals(View.INVISIBLE, ayuda.findViewById(R.id.bAtras).getVisibility());
		ayuda.findViewById(R.id.bAdelante).performClick();
		ayuda.findViewById(R.id.bAdelante).performClick();
		// Two pages on is the statistics box: the clicks turn the preference on, then off, then on
		// again, and it is left on.
		ayuda.findViewById(R.id.cUsage).performClick();
		assertTrue(prefs.getBoolean("UsageStatsEnabled", false));
		ayuda.findViewById(R.id.cUsage).performClick();
		assertFalse(prefs.getBoolean("UsageStatsEnabled", true));
		ayuda.findViewById(R.id.cUsage).performClick();

		ayuda.findViewById(R.id.bAdelante).performClick();
		// The buy button on the fourth page starts a purchase request with ShopManager's request
		// code.
		ayuda.findViewById(R.id.dialogoComprar).performClick();
		assertEquals(ShopManager.BUY_REQUEST_CODE, shadowOf(mapa).getLastIntentSenderRequest().requestCode);

		ayuda.findViewById(R.id.bAdelante).performClick();
		// On the last page the forward button is gone and the finish button ends the help.
		assertEquals(View.GONE, ayuda.findViewById(R.id.bAdelante).getVisibility());
		ayuda.findViewById(R.id.checkBoxNoRepetir).performClick();
		ayuda.findViewById(R.id.bTerminar).performClick();
		assertFalse(ayuda.isShowing());
		assertNull(dialogo(AyudaActivity.class));
		// With "don't show again" ticked, a later opening shows no help.
		otroMapa();
		assertNull(dialogo(AyudaActivity.class));

		mapa.findViewById(R.id.bAyuda).performClick();
		ayuda = dialogo(AyudaActivity.class);
		// Opened from the help button, the statistics box keeps the state set earlier, and on the
		// last page the "don't show again" box is not shown.
		for (int i = 0; i < 4; i++) {
			ayuda.findViewById(R.id.bAdelante).performClick();
			if (i == 1)
				assertTrue(((CheckBox) ayuda.findViewById(R.id.cUsage)).isChecked() && prefs.getBoolean("UsageStatsEnabled", false));
		}
		assertFalse(ayuda.findViewById(R.id.checkBoxNoRepetir).isShown());
		ayuda.findViewById(R.id.bAtras).performClick();
		assertTrue(ayuda.findViewById(R.id.bAdelante).isShown());
	}

	/** J9: the update alert on the 1st and 11th openings; "update" opens the store, "later" closes. */
	@Test
	public void alertaActualizacion() throws Exception {
		Activity mapa = App.hastaElMapa().get();
		DialogoAlertaActualizacion alerta = dialogo(DialogoAlertaActualizacion.class);
		alerta.findViewById(R.id.dialogoMasTarde).performClick();
		assertFalse(alerta.isShowing());
		// The alert shows on the first opening, not on openings 2 to 10, and again on the 11th.
		for (int apertura = 2; apertura <= 10; apertura++) {
			otroMapa();
			assertNull(dialogo(DialogoAlertaActualizacion.class));
		}
		otroMapa();
		dialogo(DialogoAlertaActualizacion.class).findViewById(R.id.dialogoActualizar).performClick();
		// Update opens an ACTION_VIEW intent on the app's market URL and closes the alert.
		Intent tienda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals(mapa.getString(R.string.marketURL), tienda.getDataString());
		assertNull(dialogo(DialogoAlertaActualizacion.class));
	}

	/** J10: the Valence announcement until its box is ticked; download opens the store page. */
	@Test
	public void alertaAnuncio() throws Exception {
		App.hastaElMapa();
		DialogoAlertaAnuncio anuncio = dialogo(DialogoAlertaAnuncio.class);
		anuncio.findViewById(R.id.dialogoDescargar).performClick();
		assertEquals("market://details?id=com.example.metroapp",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// The announcement comes back on each opening until its box is ticked before accepting.
		otroMapa();
		anuncio = dialogo(DialogoAlertaAnuncio.class);
		anuncio.findViewById(R.id.checkBoxNoRepetir).performClick();
		anuncio.findViewById(R.id.dialogo_aceptar).performClick();
		assertFalse(anuncio.isShowing());
		otroMapa();
		assertNull(dialogo(DialogoAlertaAnuncio.class));
	}

	/** J11: the remove-ads button, shown with the ads: buy starts the purchase, no just closes. */
	@Test
	public void quitarAnuncios() throws Exception {
		final Activity mapa = App.hastaElMapa().get();
		// The remove-ads button appears only once ShopManager reports ads, which can come after
		// the screen opens.
		App.esperar(() -> mapa.findViewById(R.id.bQuitarAnuncios).isShown());
		mapa.findViewById(R.id.bQuitarAnuncios).performClick();
		DialogoAlertaInicial oferta = dialogo(DialogoAlertaInicial.class);
		oferta.findViewById(R.id.dialogoNoComprar).performClick();
		assertFalse(oferta.isShowing());
		// No leaves without any purchase request being made.
		assertNull(shadowOf(mapa).getLastIntentSenderRequest());

		mapa.findViewById(R.id.bQuitarAnuncios).performClick();
		oferta = dialogo(DialogoAlertaInicial.class);
		oferta.findViewById(R.id.dialogoComprar).performClick();
		assertFalse(oferta.isShowing());
		assertEquals(ShopManager.BUY_REQUEST_CODE, shadowOf(mapa).getLastIntentSenderRequest().requestCode);
	}
}
