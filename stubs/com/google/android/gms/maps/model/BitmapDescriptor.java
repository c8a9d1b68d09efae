/*
 * Stand-in for Google Play services maps, which cannot run here (it needs Google Play services on
 * a device and reaches Google's servers). It draws nothing: it keeps what the app puts on the map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** The image the marker shows. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
