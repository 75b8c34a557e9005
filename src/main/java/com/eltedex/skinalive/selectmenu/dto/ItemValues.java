package com.eltedex.skinalive.selectmenu.dto;

/**
 * Menu item quantity, name and cost, all read-only after parsing; the cost is an int, not a
 * string.
 */
public class ItemValues {
    private int quantity;
    private String itemName;
    private int itemCost;

    public int getQuantity() {
        return quantity;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemCost() {
        return itemCost;
    }
}
