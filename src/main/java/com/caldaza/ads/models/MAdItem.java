package com.caldaza.ads.models;

import org.json.JSONObject;

/**
 * One banner of an ad, parsed from JSON. Every key is optional.
 */
public class MAdItem {
    private String bannerUrl;
    private String packageName;
    private String openUrl;
    private String clickUrl;
    private byte[] bannerData;

    public MAdItem(JSONObject jsonObj) {
        bannerUrl = jsonObj.optString("banner_url");
        packageName = jsonObj.optString("package_name");
        openUrl = jsonObj.optString("open_url");
        clickUrl = jsonObj.optString("click_url");
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * The app the banner advertises, opened when it is installed.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * The store page, opened when the app is not installed.
     */
    public String getOpenUrl() {
        return openUrl;
    }

    /**
     * Posted back when the banner is clicked.
     */
    public String getClickUrl() {
        return clickUrl;
    }

    public byte[] getBannerData() {
        return bannerData;
    }

    public void setBannerData(byte[] bannerData) {
        this.bannerData = bannerData;
    }
}
