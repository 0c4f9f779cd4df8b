package com.caldaza.utils;

import android.content.Context;

public class Res {
    /**
     * The drawable to use for the SDK's own: the SDK's own.
     */
    public static int drawableResource(Context context, int id) {
        return id;
    }

    public static String string(Context context, int id) {
        return context.getString(id);
    }
}
