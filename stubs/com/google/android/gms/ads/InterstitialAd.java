/*
 * Stand-in for Google Mobile Ads' interstitial: ad services are not rebuilt here.
 * No ad ever loads, so isLoaded() is false and the app goes on without one.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /**
     * The listener is dropped, so onAdClosed never fires here, unlike the library.
     */
    public void setAdListener(AdListener listener) {
    }
}
