/*
 * Stand-in for Google Play services ads, which cannot run here (it needs Google Play services on a
 * device and reaches Google's ad servers). Loading always completes at once and a shown ad is
 * only recorded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private static int shown;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** The ad arrives on the main thread, as a download would. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** A loaded ad is shown once; it is counted, and a new one has to be loaded. */
	public void show() {
		if (!loaded)
			return;
		loaded = false;
		shown++;
		if (listener != null)
			listener.onAdOpened();
	}

	/** How many interstitials this process has shown. */
	public static int timesShown() {
		return shown;
	}
}
