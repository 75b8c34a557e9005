/*
 * Holds only the shipping address's first name, through a setter with no getter.
 */
package com.eltedex.skinalive.selectTiming.dto;

public class ShippingAddress {
    private String firstname;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }
}
