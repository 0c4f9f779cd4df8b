/*
 * Static shortcuts over the started SDK's overlay view. Show and hide catch and print any
 * exception, such as the one from a null overlay before start has made one. The notification hide
 * goes to the overlay class directly.
 */
package com.caldaza;

import com.caldaza.gui.floatbutton.CaldaZaOverlayView;
import com.caldaza.utils.FloatButtonTimerHelper;

/**
 * Shows and hides the started SDK's float button.
 */
public class CaldaZaHelper {

    public static void showFloatButton() {
        try {
            CaldaZaSDK.getInstance().getOverlayView().show(FloatButtonTimerHelper.isRuningTimer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFloatButton() {
        try {
            CaldaZaSDK.getInstance().getOverlayView().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideNotiFloatButton() {
        CaldaZaOverlayView.hideNtf();
    }
}
