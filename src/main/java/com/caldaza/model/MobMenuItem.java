package com.caldaza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One menu item; its sub menu entries are items too.
 */
public class MobMenuItem {
    private int id;
    private String name;
    private int priority;
    private boolean show;
    @SerializedName("icon_active")
    private String iconActive;
    @SerializedName("sub_menu")
    private ArrayList<MobMenuItem> subMenu;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The visible item of lowest priority opens from the float button.
     */
    public int getPriority() {
        return priority;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * The icon's URL.
     */
    public String getIconActive() {
        return iconActive;
    }

    public ArrayList<MobMenuItem> getSubMenu() {
        return subMenu;
    }
}
