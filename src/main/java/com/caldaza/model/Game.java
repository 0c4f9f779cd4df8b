/*
 * Gson fills this from the start-up JSON; without an "ex" object the initial empty Ex stays, so
 * isShowLogo gives false.
 */
package com.caldaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The game's settings from the start-up response.
 */
public class Game {
    private Ex ex = new Ex();

    public Ex getEx() {
        return ex;
    }

    public static class Ex {
        @SerializedName("show_logo")
        private boolean showLogo;

        public boolean isShowLogo() {
            return showLogo;
        }
    }
}
