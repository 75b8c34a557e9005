/*
 * Holds one location name read from JSON, with no setter.
 */
package com.eltedex.skinalive.dashboard.dto;

public class TempLocation {
    private String location_name;

    public String getLocation_name() {
        return location_name;
    }
}
