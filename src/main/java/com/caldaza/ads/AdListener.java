package com.caldaza.ads;

/**
 * Hears the results of an ad.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdLoadedError(int errorCode, String message);

    void onAdOpened();

    void onAdClosed();
}
