/*
 * Holds only the payment address's first name, through a setter with no getter.
 */
package com.eltedex.skinalive.selectTiming.dto;

public class PaymentAddress {
    private String firstname;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }
}
