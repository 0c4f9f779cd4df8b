package com.caldaza.utils;

import android.content.Context;

public class Res {
    /**
     * The id of the drawable to use: the SDK's own resource id, returned as it is.
     */
    public static int drawableResource(Context context, int id) {
        return id;
    }

    public static String string(Context context, int id) {
        return context.getString(id);
    }
}
