/*
 * One title and value row of an order's totals, both kept as strings.
 */
package com.eltedex.skinalive.dashboard.dto;

public class Totals {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
