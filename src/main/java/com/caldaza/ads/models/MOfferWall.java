/*
 * Parses an offer wall JSON response into a status, an error text, a slide interval and two lists
 * of MOfferWallItem: one for featured entries and one for normal entries. Either JSON constructor
 * runs init once. The no-argument constructor skips init, so both lists stay null until setItems
 * fills the normal one. Each item's featured flag is set after the item is built, according to the
 * array it came from. The getters return the same list objects the model holds.
 */
package com.caldaza.ads.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOfferWall {
    private int status;
    private String error;
    /**
     * Milliseconds, and kept as is when the JSON has no auto_slide key.
     */
    private int autoSlideTime = 3000;
    private boolean isMultiFeaturedBanner;
    private ArrayList<MOfferWallItem> featuredItems;
    private ArrayList<MOfferWallItem> items;

    public MOfferWall() {

    }

    public MOfferWall(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        init(jsonObj);
    }

    public MOfferWall(JSONObject jsonObj) throws JSONException {
        init(jsonObj);
    }

    private void init(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("status")) {
            status = jsonObj.getInt("status");
        }

        if (jsonObj.has("error")) {
            error = jsonObj.getString("error");
        }

        if (jsonObj.has("multiple_featured")) {
            isMultiFeaturedBanner = jsonObj.getBoolean("multiple_featured");
        }

        if (jsonObj.has("auto_slide")) {
            // The server sends seconds, so auto_slide 5 becomes 5000.
            autoSlideTime = jsonObj.getInt("auto_slide") * 1000;
        }

        featuredItems = new ArrayList<>();
        // A missing or non-array featured key throws inside this try and is caught, which leaves
        // the list empty rather than null.
        try {
            JSONArray jsonArray = jsonObj.getJSONArray("featured");
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that fails to parse is skipped, so the list can be shorter than the
                // JSON array.
                try {
                    JSONObject featuredObj = jsonArray.getJSONObject(i);
                    MOfferWallItem item = new MOfferWallItem(featuredObj);
                    item.setFeatured(true);
                    featuredItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        items = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObj.getJSONArray("normal");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Unlike the featured loop, this loop drops a bad normal element without logging
                // anything.
                try {
                    JSONObject normalObj = jsonArray.getJSONObject(i);
                    MOfferWallItem item = new MOfferWallItem(normalObj);
                    item.setFeatured(false);
                    items.add(item);
                } catch (JSONException e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }

    public String getError() {
        // Concatenating with "" turns an unset error into the text "null", so call hasError first.
        return "" + error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getAutoSlideTime() {
        return autoSlideTime;
    }

    public void setAutoSlideTime(int autoSlideTime) {
        this.autoSlideTime = autoSlideTime;
    }

    public boolean isMultiFeatured() {
        return isMultiFeaturedBanner;
    }

    public void setMultiFeaturedBanner(boolean multiFeaturedBanner) {
        isMultiFeaturedBanner = multiFeaturedBanner;
    }

    public boolean hasFeaturedItems() {
        // False both for an empty list and for the null list left by the no-argument constructor.
        return featuredItems != null && featuredItems.size() > 0;
    }

    public ArrayList<MOfferWallItem> getFeaturedItems() {
        return featuredItems;
    }

    public ArrayList<MOfferWallItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MOfferWallItem> items) {
        this.items = items;
    }
}
