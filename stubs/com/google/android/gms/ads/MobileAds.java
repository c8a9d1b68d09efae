/*
 * Stand-in for Google Play services ads, which cannot run here (it needs Google Play services on a
 * device and reaches Google's ad servers). Loading always completes at once and a shown ad is
 * only recorded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	/** Nothing to set up: no ad server is reached. */
	public static void initialize(Context context, String applicationCode) {
	}
}
