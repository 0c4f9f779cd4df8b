/*
 * Once passed to a GestureDetector as its listener, dismisses the given dialog on a confirmed
 * single tap, meaning a tap not followed by a second one. It returns true only when dismiss did
 * not throw.
 */
package com.caldaza.ads.utils;

import android.app.Dialog;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchOutSideDialogContentDetector extends GestureDetector.SimpleOnGestureListener {
    private Dialog mDialog;

    public TouchOutSideDialogContentDetector(Dialog mDialog) {
        super();
        this.mDialog = mDialog;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean result = false;
        try {
            mDialog.dismiss();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
