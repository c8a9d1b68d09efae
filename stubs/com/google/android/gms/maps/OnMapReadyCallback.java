/*
 * Stand-in for Google Play services maps, which cannot run here (it needs Google Play services on
 * a device and reaches Google's servers). It draws nothing: it keeps what the app puts on the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
