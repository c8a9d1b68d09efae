/*
 * Shows an interstitial ad only when three conditions hold: more than thirty minutes have passed
 * since the last show time stored in default preferences, onResume has run, and addAcepted has
 * been called. onCreate builds a new interstitial and loads it only if the gap has passed.
 * onResume and addAcepted each set their flag and then try to show, and the onAdLoaded callback
 * tries again, so the ad appears on whichever of these events comes last. All state is static and
 * shared, and onCreate replaces the interstitial and clears resumed but leaves accepted untouched.
 */
package com.branero.plantillabikes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.branero.plantillabikes.R;

@SuppressWarnings("deprecation")
public class AddManager {
    /**
     * Minimum time between two interstitial shows, in milliseconds.
     */
    private static final long INTERSTITIAL_GAP = 30 * 60 * 1000; //30 minutes
    /**
     * Preference key under which the epoch milliseconds of the last shown interstitial are stored.
     */
    private static final String LAST_AD_SHOW = "lastAdmobIntersitialShow";

    private static SharedPreferences prefs;
    /**
     * True once onResume has run since the most recent onCreate.
     */
    private static boolean resumed;
    /**
     * Set only by addAcepted and never cleared in this class, so it stays true across later
     * onCreate calls.
     */
    private static boolean accepted;

    private static InterstitialAd mInterstitialAd;

    /**
     * Registers the ads library with the app id string resource; it touches none of the static
     * state used by the other methods.
     */
    public static void init(Context appContext){
        MobileAds.initialize(appContext, appContext.getString(R.string.AdsLibsID));
    }

    /**
     * Must run before canShowAdd or showInterstitial, because it sets prefs. An ad is requested only
     * when the gap has already passed.
     */
    public static void onCreate(Context c){
        prefs = PreferenceManager.getDefaultSharedPreferences(c);
        resumed = false;
        mInterstitialAd = new InterstitialAd(c);
        mInterstitialAd.setAdUnitId(c.getString(R.string.AdsUnitID));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            // Covers an ad that finishes loading after onResume and addAcepted have already run,
            // when their own showInterstitial calls found nothing loaded.
            @Override
            public void onAdLoaded() {
                if(resumed && accepted){
                    showInterstitial();
                }
            }

        });
        if(canShowAdd()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static boolean canShowAdd(){
        // When nothing is stored, last is 0, so the difference is the whole current epoch time and
        // the check passes. Example: a show at time t gives 1,740,000 ms at t + 29 min, which is
        // not over 1,800,000, so the result is false; exactly 30 minutes is also false because the
        // comparison is strict.
        long last = prefs.getLong(LAST_AD_SHOW, 0);
        return (System.currentTimeMillis()-last) > INTERSTITIAL_GAP;
    }

    public static void onResume(AdView adView) {
        // A fresh banner request is made on every resume, whatever the interstitial state.
        adView.loadAd(new AdRequest.Builder().build());
        resumed = true;
        showInterstitial();
    }

    public static void addAcepted() {
        accepted = true;
        showInterstitial();
    }

    private static void showInterstitial() {
        if(canShowAdd()) {
            if (mInterstitialAd.isLoaded()) {
                // If either flag is still missing, the loaded ad waits; the later onResume or
                // addAcepted call finds it loaded and shows it.
                if(resumed && accepted) {
                    // The show time is committed synchronously before show(), so the thirty-minute
                    // gap is measured from this attempt.
                    prefs.edit().putLong(LAST_AD_SHOW, System.currentTimeMillis()).commit();
                    mInterstitialAd.show();
                }
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
    }
}
