/*
 * Customer details for a booking, set field by field; only the telephone has a getter. customer_id
 * is held as a string, while customer_group_id is an int.
 */
package com.eltedex.skinalive.selectTiming.dto;

public class Customer {
    private String customer_id;
    private int customer_group_id;
    private String firstname;
    private String email;
    private String telephone;

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public void setCustomer_group_id(int customer_group_id) {
        this.customer_group_id = customer_group_id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
