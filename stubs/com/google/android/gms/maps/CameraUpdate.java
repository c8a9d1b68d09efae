/*
 * Stand-in for Google Play services maps, which cannot run here (it needs Google Play services on
 * a device and reaches Google's servers). It draws nothing: it keeps what the app puts on the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
