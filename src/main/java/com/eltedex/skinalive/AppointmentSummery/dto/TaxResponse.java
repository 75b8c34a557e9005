/*
 * Wraps the list of tax classes held in the data field.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

import java.util.ArrayList;

public class TaxResponse {
    private ArrayList<Taxes> data;

    public ArrayList<Taxes> getData() {
        return data;
    }
}
