/*
 * Membership entry with a name, an amount kept as a string and its services list; with no setters,
 * fields are set only by reflection and stay null or 0 when absent.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

import java.util.ArrayList;

public class Membership {
    private String name;
    private String amount;
    private ArrayList<Services> services;
    private int mem_id;
    private int mxc_id;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public ArrayList<Services> getServices() {
        return services;
    }

    public int getMem_id() {
        return mem_id;
    }

    public int getMxc_id() {
        return mxc_id;
    }
}
