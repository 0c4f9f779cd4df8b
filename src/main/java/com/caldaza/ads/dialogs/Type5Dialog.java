package com.caldaza.ads.dialogs;

import android.app.Activity;

import com.caldaza.ads.models.MAd;

/**
 * Popup type 5: the first banner featured, over the rest.
 */
public class Type5Dialog extends Type_1_3_Dialog {

    public Type5Dialog(Activity activity, MAd model) {
        super(activity, model);
    }

    @Override
    protected void addBanners() {
        for (int i = 0; i < model.getAdItems().size(); i++) {
            addBanner(model.getAdItems().get(i), i == 0);
        }
    }
}
