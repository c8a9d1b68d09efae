/*
 * Stand-in for Google Play services ads, which cannot run here (it needs Google Play services on a
 * device and reaches Google's ad servers). Loading always completes at once and a shown ad is
 * only recorded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The banner: once loaded it shows a plain placeholder text. */
public class AdView extends TextView {
	private boolean loaded;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		setText("Anuncio");
	}

	public boolean isLoaded() {
		return loaded;
	}
}
