/*
 * Stand-in for the ad service's full-screen ad (com.google.android.gms.ads.InterstitialAd): it
 * never loads, so isLoaded() is false and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false here; the library's ad reports true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
