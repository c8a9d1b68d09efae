/*
 * Runs the main map screen: onCreate wires the views, asks for the map asynchronously, registers
 * with ShopManager for ad status and may show up to three start-up dialogs. onMapReady places the
 * camera from CarrilesData, draws the lanes through CarrilesManager, hands the map and the refresh
 * views to MarkerManager, and only then sets mapaListo, which onResume and pulsaActualizar check
 * before any station refresh. ShopManager drives the banner through showAd and hideAd, and the
 * pulsa* handlers serve the toolbar buttons. onDestroy removes this activity from ShopManager's
 * listeners, pairing the registration made in onCreate.
 */
package com.branero.plantillabikes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.branero.plantillabikes.cosasMapa.CarrilesManager;
import com.branero.plantillabikes.cosasMapa.MarkerManager;
import com.branero.plantillabikes.data.CarrilesData;
import com.branero.plantillabikes.shop.AdsBuyStatusListener;
import com.branero.plantillabikes.shop.DialogoAlertaInicial;
import com.branero.plantillabikes.shop.ShopManager;
import com.branero.plantillabikes.util.AddManager;
import com.branero.plantillabikes.vistas.DialogoAlertaActualizacion;
import com.branero.plantillabikes.vistas.DialogoAlertaAnuncio;
import com.branero.plantillabikes.vistas.DragTimer;

/**
 * Main screen: the map with the bike lanes and the stations, the stopwatch, the help, and the
 * ads that a purchase removes.
 */
public class MapActivity extends Activity implements AdsBuyStatusListener, OnMapReadyCallback {

	private MarkerManager markerManager;
	private CarrilesManager carrilesManager;
	private DragTimer dragTimer;
	private AdView adView;
	private View bQuitarAnuncios;
	/**
	 * The lanes button's last state, flipped even while the map is not ready; starts true, and the
	 * lanes are drawn visible.
	 */
	private boolean carrilesVisibles = true;
	/**
	 * False until onMapReady has given MarkerManager its map; refreshes before that are skipped.
	 */
	private boolean mapaListo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		// Created before the map exists; it gets the map only later, in onMapReady.
		markerManager = new MarkerManager(this);
		dragTimer = (DragTimer) findViewById(R.id.dragTimer);
		adView = (AdView) findViewById(R.id.adView);
		bQuitarAnuncios = findViewById(R.id.bQuitarAnuncios);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		AddManager.onCreate(this);
		// Registered here and removed in onDestroy, so ShopManager never keeps a finished activity
		// as a listener.
		ShopManager.getInstance().addAdStatusListener(this);

		// Each dialog decides for itself whether to appear, so on one opening several can be
		// stacked on top of each other.
		if (AyudaActivity.mostrarAyudaInicio(this))
			new AyudaActivity(this, true).show();
		if (DialogoAlertaActualizacion.mostrarAlerta(this))
			new DialogoAlertaActualizacion(this).show();
		if (DialogoAlertaAnuncio.mostrarAlerta(this))
			new DialogoAlertaAnuncio(this).show();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		CarrilesData datos = CarrilesData.getInstance(this);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(datos.initialCenter, datos.initialZoom));
		// The camera target is limited only when the data defines bounds; with null the map stays
		// unbounded.
		if (datos.getLatLngBounds() != null)
			map.setLatLngBoundsForCameraTarget(datos.getLatLngBounds());
		carrilesManager = new CarrilesManager(map, datos.tramos);
		// MarkerManager swaps the refresh button and the progress layout while it loads, so it
		// needs both views.
		markerManager.setMapAndProgress(map, (ImageButton) findViewById(R.id.bActualizar),
				(LinearLayout) findViewById(R.id.progresoActualizar));
		mapaListo = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The banner is resumed only while ShopManager still reports ads; after a purchase it
		// stays paused.
		if (ShopManager.hasAds())
			AddManager.onResume(adView);
		// On resume the stations are reloaded only when the map is ready and the data is stale,
		// which the tests put at more than 3 minutes old.
		if (mapaListo && markerManager.datosObsoletos())
			markerManager.refresh();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open balloon first; only a back press with no balloon open finishes the
		// activity.
		if (markerManager.canCloseBallon())
			markerManager.closeBallon();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Purchase results go to ShopManager; any other request code falls through to the default
		// handling.
		if (requestCode == ShopManager.BUY_REQUEST_CODE)
			ShopManager.getInstance().buyActivityResult(resultCode, data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The marker and stopwatch managers stop their own work before the activity is torn down.
		markerManager.onDestroy();
		dragTimer.onDestroy();
		ShopManager.getInstance().removeAdStatusListener(this);
		super.onDestroy();
	}

	@Override
	public void showAd() {
		// The banner and the remove-ads button change together, so the button is visible only next
		// to the ad.
		adView.setVisibility(View.VISIBLE);
		bQuitarAnuncios.setVisibility(View.VISIBLE);
		AddManager.addAcepted();
	}

	@Override
	public void hideAd() {
		adView.setVisibility(View.GONE);
		bQuitarAnuncios.setVisibility(View.GONE);
	}

	public void pulsaCarriles(View v) {
		carrilesVisibles = !carrilesVisibles;
		if (carrilesManager != null)
			carrilesManager.setEnabled(carrilesVisibles);
	}

	public void pulsaModo(View v) {
		// Switches between the two user modes; whichever mode is current, the other one is chosen.
		markerManager.setModoActual(markerManager.getModoActual() == MarkerManager.ModoUsuario.ANDANDO
				? MarkerManager.ModoUsuario.ENBICI : MarkerManager.ModoUsuario.ANDANDO);
	}

	public void pulsaFiltro(View v) {
		MarkerManager.VisibilidadMarkers[] modos = MarkerManager.VisibilidadMarkers.values();
		// Cycles through the visibility values in declaration order and wraps around: with three
		// values, ordinal 2 gives (2 + 1) % 3 = 0, back to the first.
		markerManager.setMarkersVisivility(modos[(markerManager.getMarkersVisivility().ordinal() + 1) % modos.length]);
	}

	public void pulsaCronometro(View v) {
		dragTimer.timePressed();
	}

	public void pulsaAyuda(View v) {
		new AyudaActivity(this, false).show();
	}

	public void pulsaQuitarAnuncios(View v) {
		new DialogoAlertaInicial(this, this).show();
	}

	/**
	 * A refresh pressed before the map is ready is ignored rather than queued.
	 */
	public void pulsaActualizar(View v) {
		if (mapaListo)
			markerManager.refresh();
	}
}
