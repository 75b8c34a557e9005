/*
 * Setter-only request naming the business and the customer; customer_number is a string,
 * customerId an int, and a never-set int stays 0.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

public class RequestOffers {
    private int businessId;
    private String customer_number;
    private int customerId;

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setCustomer_number(String customer_number) {
        this.customer_number = customer_number;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
