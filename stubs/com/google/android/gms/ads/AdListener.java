/*
 * Stand-in for Google Play services ads, which cannot run here (it needs Google Play services on a
 * device and reaches Google's ad servers). Loading always completes at once and a shown ad is
 * only recorded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
