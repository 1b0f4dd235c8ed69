/*
 * Stand-in for the Google Mobile Ads interstitial: no ad service is reached here. An ad counts as
 * loaded once loadAd was called, and show only logs that it would be shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(TAG, "interstitial ad shown: " + adUnitId);
        loaded = false;
    }
}
