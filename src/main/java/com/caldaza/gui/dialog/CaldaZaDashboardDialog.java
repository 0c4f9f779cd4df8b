/*
 * Builds the dashboard's views in code from its arguments: an icon loaded by Glide from the
 * KEY_ICON URL, a running countdown when KEY_TIMER is present, and one text line per sub menu
 * entry parsed from the KEY_DATA JSON. Any exception while building is printed, and the views
 * added so far are returned. On dismiss the listener hears of it first, then the float button is
 * shown again.
 */
package com.caldaza.gui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldaza.CaldaZaHelper;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.model.MobMenuItem;
import com.caldaza.utils.DeviceUtils;
import com.google.gson.Gson;

/**
 * Shows the menu item chosen from the float button: its icon, the countdown to the running
 * event's end when there is one, and its sub menu entries.
 */
public class CaldaZaDashboardDialog extends DialogFragment {
    public static final String KEY_DATA = "key_data";
    public static final String KEY_ICON = "key_icon";
    public static final String KEY_ID = "key_id";
    public static final String KEY_SHOW = "key_show";
    public static final String KEY_TIMER = "key_timer";

    private static final int ICON_SIZE_DP = 48;

    /**
     * Optional; onDismiss checks it for null, so a dashboard with no listener still brings the
     * float button back.
     */
    private EventListener eventListener;

    public interface EventListener {
        void onDismissDashboard();
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            // Density scales the 48 dp side to pixels, truncated: at density 2.625 it is 126 px.
            int iconSize = (int) (ICON_SIZE_DP * DeviceUtils.getDensity(getActivity()));
            ImageView icon = new ImageView(getActivity());
            layout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            Glide.with(getActivity()).load(bundle.getString(KEY_ICON)).into(icon);

            // containsKey decides rather than the value, so a timer of 0 still adds the countdown.
            if (bundle.containsKey(KEY_TIMER)) {
                CountdownChronometer countdown = new CountdownChronometer(getActivity());
                countdown.setBase(bundle.getLong(KEY_TIMER));
                countdown.start();
                layout.addView(countdown);
            }

            // KEY_DATA is "" for an item without a sub menu, and "null" for one whose is missing.
            MobMenuItem[] subMenu = new Gson().fromJson(bundle.getString(KEY_DATA), MobMenuItem[].class);
            // Gson gives null for both an empty and a "null" string, so this null check skips the
            // loop in either case.
            for (int i = 0; subMenu != null && i < subMenu.length; i++) {
                TextView entry = new TextView(getActivity());
                entry.setText(subMenu[i].getName());
                layout.addView(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (eventListener != null) {
            eventListener.onDismissDashboard();
        }
        CaldaZaHelper.showFloatButton();
    }
}
