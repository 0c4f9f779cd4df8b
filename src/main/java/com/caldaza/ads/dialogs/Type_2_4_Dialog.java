/*
 * Overrides addBanners, which the base constructor calls, to add every ad item as an unfeatured
 * banner in list order. With no items, only the Close control shows.
 */
package com.caldaza.ads.dialogs;

import android.app.Activity;

import com.caldaza.ads.models.MAd;
import com.caldaza.ads.models.MAdItem;

/**
 * Popup types 2 and 4: every banner, one under another.
 */
public class Type_2_4_Dialog extends Type_1_3_Dialog {

    public Type_2_4_Dialog(Activity activity, MAd model) {
        super(activity, model);
    }

    @Override
    protected void addBanners() {
        for (MAdItem item : model.getAdItems()) {
            addBanner(item, false);
        }
    }
}
