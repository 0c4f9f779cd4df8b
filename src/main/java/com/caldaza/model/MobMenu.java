/*
 * Without a "menu_items" key the initial empty list stays, so getMenuItems gives an empty list
 * rather than null.
 */
package com.caldaza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The float button's menu.
 */
public class MobMenu {
    @SerializedName("menu_items")
    private ArrayList<MobMenuItem> menuItems = new ArrayList<>();

    public ArrayList<MobMenuItem> getMenuItems() {
        return menuItems;
    }
}
