/*
 * One tax class: its integer id and the list of named rates in it.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

import java.util.ArrayList;

public class Taxes {
    private int tax_class_id;
    private ArrayList<TaxRates> rates;

    public int getTax_class_id() {
        return tax_class_id;
    }

    public ArrayList<TaxRates> getRates() {
        return rates;
    }
}
