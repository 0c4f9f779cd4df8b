/*
 * Holds the settings from the start-up response in one static instance that load swaps out
 * wholesale. Gson fills user_info, mob_menu and game, while the unread-notifications flag is
 * transient, so Gson neither reads nor writes it. Callers must set that flag after each load, and
 * any reference taken from getInstance before a load keeps pointing at the old object.
 */
package com.caldaza.component;

import com.caldaza.model.Game;
import com.caldaza.model.MobMenu;
import com.caldaza.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The user info, menu and game settings that the start-up response brought.
 */
public class GameConfigManager {
    /**
     * Created up front, so the getters return default objects before any start-up response
     * arrives.
     */
    private static GameConfigManager instance = new GameConfigManager();

    @SerializedName("user_info")
    private UserInfo userInfo = new UserInfo();
    @SerializedName("mob_menu")
    private MobMenu mobMenu = new MobMenu();
    @SerializedName("game")
    private Game gameConfig = new Game();
    /**
     * Transient, so every load resets it to false until setHasUnreadNotifications runs on the new
     * instance.
     */
    private transient boolean hasUnreadNotifications;

    public static GameConfigManager getInstance() {
        return instance;
    }

    /**
     * Takes the start-up response's JSON; a missing key keeps its default.
     */
    public static void load(String json) {
        // Gson builds the instance with the implicit no-argument constructor, so the field
        // initializers above supply defaults for any missing keys.
        instance = new Gson().fromJson(json, GameConfigManager.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public MobMenu getMobMenu() {
        return mobMenu;
    }

    public Game getGameConfig() {
        return gameConfig;
    }

    public boolean hasUnreadNotifications() {
        return hasUnreadNotifications;
    }

    public void setHasUnreadNotifications(boolean hasUnreadNotifications) {
        this.hasUnreadNotifications = hasUnreadNotifications;
    }
}
