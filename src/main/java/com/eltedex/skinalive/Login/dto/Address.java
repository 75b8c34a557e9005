/*
 * Setter-only address part holding country_id and country, both strings.
 */
package com.eltedex.skinalive.Login.dto;

public class Address {
    private String country_id;
    private String country;

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
