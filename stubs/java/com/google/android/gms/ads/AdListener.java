package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (not served; the ad service is not rebuilt here).
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
