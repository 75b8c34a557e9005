/*
 * Location entry for the location picker. Keys mix camelCase and snake_case, and each must match
 * its JSON key exactly.
 */
package com.eltedex.skinalive.dashboard.dto;

public class Location {
    private int businessId;
    private String location_name;
    private int role_id;
    private String store_number;

    public int getBusinessId() {
        return businessId;
    }

    public String getLocation_name() {
        return location_name;
    }

    public int getRole_id() {
        return role_id;
    }

    public String getStore_number() {
        return store_number;
    }
}
