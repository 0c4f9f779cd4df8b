package com.caldaza.utils;

import android.content.Context;

import com.caldaza.component.GameConfigManager;
import com.caldaza.model.NtfModel;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The notifications that the start-up response brought.
 */
public class NotificationUtils {
    private static NotificationUtils fromAfterAuth = new NotificationUtils();

    private ArrayList<NtfModel> notifications = new ArrayList<>();

    /**
     * Takes the start-up response's "notifications".
     */
    public static void load(String json) {
        fromAfterAuth = new Gson().fromJson(json, NotificationUtils.class);
    }

    public static ArrayList<NtfModel> getListNtfFromAfterAuth() {
        return fromAfterAuth.notifications;
    }

    /**
     * Whether there are notifications the player has not seen played yet.
     */
    public static boolean hasNtf(Context context) {
        return GameConfigManager.getInstance().hasUnreadNotifications();
    }
}
