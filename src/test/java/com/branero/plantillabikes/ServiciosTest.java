/*
 * Covers ShopManager's purchase state and the ad views it switches, the fallback to ads when the
 * billing service cannot be bound, how often interstitials appear, analytics that stay off until
 * enabled, and the public network and date calls. comprar passes a purchase result to the activity
 * the same way the billing flow returns it.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.branero.plantillabikes.data.CarrilesData;
import com.branero.plantillabikes.shop.ShopManager;
import com.branero.plantillabikes.util.Network;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Date;

import jcdecaux.StationsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases, ads, usage statistics and the public calls. */
@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {

	private Application app;

	@Before
	public void nuevoProceso() throws Exception {
		App.nuevoProceso();
		app = RuntimeEnvironment.getApplication();
	}

	private static boolean conAnuncios(Activity mapa) {
		// Ads count as shown only when the banner and the remove-ads button are both visible.
		return mapa.findViewById(R.id.adView).isShown() && mapa.findViewById(R.id.bQuitarAnuncios).isShown();
	}

	private static void comprar(MapActivity mapa) {
		// Purchase data for product no_adds, with an empty payload.
		Intent compra = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"no_adds\", \"developerPayload\": \"\"}");
		mapa.onActivityResult(ShopManager.BUY_REQUEST_CODE, Activity.RESULT_OK, compra);
	}

	/** J12: unpaid means ads; a "no_adds" purchase result hides them; the last listener ends ShopManager. */
	@Test
	public void estadoDeLaCompra() throws Exception {
		ActivityController<Activity> controlador = App.hastaElMapa();
		MapActivity mapa = (MapActivity) controlador.get();
		assertTrue(conAnuncios(mapa));

		comprar(mapa);
		assertFalse(mapa.findViewById(R.id.adView).isShown());
		assertFalse(mapa.findViewById(R.id.bQuitarAnuncios).isShown());

		ShopManager tienda = ShopManager.getInstance();
		// Destroying the only map removes ShopManager's last listener: its one service connection
		// is unbound, and getInstance then builds a new ShopManager.
		controlador.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertNotSame(tienda, ShopManager.getInstance());
	}

	/** J12 and J13: no billing service within 10 s means ads; an interstitial at most every 30 min, none after a purchase. */
	@Test
	public void anunciosSinServicioDeCompras() throws Exception {
		// Makes the billing service impossible to bind, so no purchase state ever arrives.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		int mostrados = InterstitialAd.timesShown();
		final Activity mapa = App.hastaElMapa().get();
		// The banner is loaded but stays hidden, and no interstitial is shown, until the 10 s wait
		// is over.
		assertTrue(((AdView) mapa.findViewById(R.id.adView)).isLoaded());
		assertFalse(conAnuncios(mapa));
		assertEquals(mostrados, InterstitialAd.timesShown());

		// After 10 s without billing, the app falls back to ads: the banner shows and one
		// interstitial is shown.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(conAnuncios(mapa));
		assertEquals(mostrados + 1, InterstitialAd.timesShown());

		// A second map opened right away shows no interstitial; with the last show moved 31
		// minutes back, the next map shows one.
		App.abrir(new Intent(app, MapActivity.class));
		assertEquals(mostrados + 1, InterstitialAd.timesShown());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lastAdmobIntersitialShow", System.currentTimeMillis() - 31 * 60 * 1000).commit();
		ActivityController<Activity> ultimo = App.abrir(new Intent(app, MapActivity.class));
		assertEquals(mostrados + 2, InterstitialAd.timesShown());

		// After a purchase, even a 31-minute-old last show brings no interstitial.
		comprar((MapActivity) ultimo.get());
		ultimo.pause().stop().destroy();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("lastAdmobIntersitialShow", System.currentTimeMillis() - 31 * 60 * 1000).commit();
		App.abrir(new Intent(app, MapActivity.class)).pause().resume();
		assertEquals(mostrados + 2, InterstitialAd.timesShown());
	}

	/** J14: statistics are off until enabled; then marking a favourite sends General / "Has bookmarked". */
	@Test
	public void estadisticasDeUso() throws Exception {
		StationsServer servidor = App.servidor();
		try {
			Activity mapa = App.mapaConEstaciones(13).get();
			GoogleMap map = App.mapa(mapa);
			App.marcador(mapa, "5").showInfoWindow();
			map.tapInfoWindow();
			// Marking a favourite while statistics are off creates no tracker at all.
			assertTrue(GoogleAnalytics.getInstance(app).getTrackers().isEmpty());

			// The start-up help is the first shown dialog; two pages on is its statistics box.
			AyudaActivity ayuda = (AyudaActivity) ShadowDialog.getShownDialogs().get(0);
			ayuda.findViewById(R.id.bAdelante).performClick();
			ayuda.findViewById(R.id.bAdelante).performClick();
			ayuda.findViewById(R.id.cUsage).performClick();
			// Two taps mark and then unmark station 5, yet only one hit is sent, so only marking
			// is reported.
			map.tapInfoWindow();
			map.tapInfoWindow();
			Tracker tracker = GoogleAnalytics.getInstance(app).getTrackers().get(0);
			assertEquals(1, tracker.getHits().size());
			assertEquals("General", tracker.getHits().get(0).get("&ec"));
			assertEquals("Has bookmarked", tracker.getHits().get(0).get("&ea"));
		} finally {
			servidor.stop();
		}
	}

	/** J15: the connection state, and no activity period set. */
	@Test
	public void llamadasPublicas() {
		// The default network is connected; with a null active network the status is false.
		assertTrue(Network.networkStatus());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Network.networkStatus());
		// The current date does not fall outside the data's dates.
		assertFalse(CarrilesData.getInstance(app).estoyFueraDeFechas(new Date()));
	}
}
