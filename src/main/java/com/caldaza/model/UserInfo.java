package com.caldaza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The player's part of the start-up response.
 */
public class UserInfo {
    @SerializedName("enable_timer")
    private boolean enableTimer;

    /**
     * Whether the event countdown shows under the float button.
     */
    public boolean isEnableTimer() {
        return enableTimer;
    }
}
