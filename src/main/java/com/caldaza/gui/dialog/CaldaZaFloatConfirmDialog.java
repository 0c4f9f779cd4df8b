/*
 * Builds an alert dialog with the hide-float-button question and OK and Cancel buttons. Each click
 * passes the pressed button's view to the listener given to the constructor, and the activity
 * supplies the builder's context and the three strings.
 */
package com.caldaza.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.caldaza.R;
import com.caldaza.utils.Res;

/**
 * Asks whether to hide the float button.
 */
public class CaldaZaFloatConfirmDialog extends DialogFragment {
    private Activity activity;
    private EventListener eventListener;

    public interface EventListener {
        void onConfirmClick(View dialog);

        void onCancelClick(View dialog);
    }

    public CaldaZaFloatConfirmDialog(Activity activity, EventListener eventListener) {
        this.activity = activity;
        this.eventListener = eventListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is called with no null check, so the constructor must get a non-null one.
        return new AlertDialog.Builder(activity)
                .setMessage(Res.string(activity, R.string.confirm_hide_float_button))
                .setPositiveButton(Res.string(activity, R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getButton turns the which constant into the button's view; the dialog
                        // then closes, as AlertDialog buttons do by default.
                        eventListener.onConfirmClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(Res.string(activity, R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventListener.onCancelClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .create();
    }
}
