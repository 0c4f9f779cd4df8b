package com.caldaza.ads.models;

import org.json.JSONObject;

/**
 * One offer wall entry: the keys of an ad banner, and whether it is featured.
 */
public class MOfferWallItem extends MAdItem {
    private boolean featured;

    public MOfferWallItem(JSONObject jsonObj) {
        super(jsonObj);
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }
}
