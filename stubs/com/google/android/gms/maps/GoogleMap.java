/*
 * Stand-in for Google Play services maps, which cannot run here (it needs Google Play services on
 * a device and reaches Google's servers). It draws nothing: it keeps what the app puts on the map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private LatLngBounds limites;
	private CameraPosition camara = new CameraPosition(new LatLng(0, 0), 2);
	private Marker markerConVentana;
	private View ventana;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		polylines.add(polyline);
		return polyline;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target;
		// The camera target never leaves the bounds given to setLatLngBoundsForCameraTarget.
		if (limites != null)
			target = new LatLng(
					Math.min(Math.max(target.latitude, limites.southwest.latitude), limites.northeast.latitude),
					Math.min(Math.max(target.longitude, limites.southwest.longitude), limites.northeast.longitude));
		camara = new CameraPosition(target, update.zoom);
	}

	public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
		limites = bounds;
		moveCamera(CameraUpdateFactory.newLatLngZoom(camara.target, camara.zoom));
	}

	public CameraPosition getCameraPosition() {
		return camara;
	}

	/** What is on the map now, as a person would see it. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	/** The info window on screen, or null. */
	public View getInfoWindowShown() {
		return ventana;
	}

	/** A tap on the info window on screen. */
	public void tapInfoWindow() {
		if (markerConVentana != null && onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(markerConVentana);
	}

	// Called by Marker. As on the real map, the window comes from the adapter: getInfoWindow, or else getInfoContents.
	public void showInfoWindow(Marker marker) {
		View vista = null;
		if (infoWindowAdapter != null) {
			vista = infoWindowAdapter.getInfoWindow(marker);
			if (vista == null)
				vista = infoWindowAdapter.getInfoContents(marker);
		}
		markerConVentana = marker;
		ventana = vista;
	}

	public void hideInfoWindow(Marker marker) {
		if (markerConVentana == marker) {
			markerConVentana = null;
			ventana = null;
		}
	}

	public boolean isInfoWindowShown(Marker marker) {
		return markerConVentana == marker;
	}

	public void remove(Marker marker) {
		hideInfoWindow(marker);
		markers.remove(marker);
	}
}
