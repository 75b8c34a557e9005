/*
 * One named tax rate; the rate is kept as a string, not a number.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

public class TaxRates {
    private String name;
    private String rate;

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }
}
