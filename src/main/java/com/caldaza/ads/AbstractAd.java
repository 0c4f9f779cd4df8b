/*
 * Base for the ads. It holds the status and the listener that subclasses use. adStatus starts
 * null, so isLoading and isLoaded are both false before any load. Subclasses supply loading,
 * showing, closing and the GIF byte loading; the GIF method is package-private.
 */
package com.caldaza.ads;

import android.app.Activity;

import com.caldaza.ads.views.GifImageView;

/**
 * Base of the ads: their load status and the listener that hears the results.
 */
public abstract class AbstractAd {

    public enum Status {
        LOADING, LOADED, PARTIAL_LOADED, ERROR
    }

    protected Status adStatus;
    protected AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return adStatus == Status.LOADING;
    }

    public boolean isLoaded() {
        return adStatus == Status.LOADED;
    }

    public abstract void loadAd();

    public abstract void show();

    protected abstract boolean isShowing();

    protected abstract void close();

    abstract void loadBytesToGifImageView(Activity activity, byte[] bytes, GifImageView gifImageView);
}
