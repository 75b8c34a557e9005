/*
 * Plain data holder pairing one item name with a list of YourOrderMenuItems values, read and
 * written only through its getters and setters; none of them checks for null or copies the list.
 */
package com.eltedex.skinalive.yourorder.dto;

import java.util.ArrayList;

public class YourOrderMenu {

    private String itemName;
    private ArrayList<YourOrderMenuItems> itemValues;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public ArrayList<YourOrderMenuItems> getItemValues() {
        return itemValues;
    }

    public void setItemValues(ArrayList<YourOrderMenuItems> itemValues) {
        this.itemValues = itemValues;
    }
}
