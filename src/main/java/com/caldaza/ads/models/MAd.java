package com.caldaza.ads.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad response parsed from JSON. Every key is optional, and a missing key keeps the field default.
 */
public class MAd {
    private int status;
    private String error;
    private int popupType;
    private String showAdsUrl;
    private String pubKeyAdmob;
    private ArrayList<MAdItem> adItems = new ArrayList<>();

    public MAd(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        status = jsonObj.optInt("status");
        error = jsonObj.optString("error", null);
        popupType = jsonObj.optInt("popup_type");
        showAdsUrl = jsonObj.optString("show_ads_url");
        pubKeyAdmob = jsonObj.optString("pub_key_admob");

        JSONArray jsonArray = jsonObj.optJSONArray("items");
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            adItems.add(new MAdItem(jsonArray.getJSONObject(i)));
        }
    }

    /**
     * 1 for own banners, 2 for AdMob, anything else is an error.
     */
    public int getStatus() {
        return status;
    }

    public boolean hasError() {
        return !TextUtils.isEmpty(error);
    }

    public String getError() {
        return "" + error;
    }

    /**
     * 1 to 5: which dialog shows the banners.
     */
    public int getPopupType() {
        return popupType;
    }

    public ArrayList<MAdItem> getAdItems() {
        return adItems;
    }

    /**
     * Posted when the popup shows.
     */
    public String getShowAdsUrl() {
        return showAdsUrl;
    }

    /**
     * The AdMob unit id.
     */
    public String getPubKeyAdmob() {
        return pubKeyAdmob;
    }
}
