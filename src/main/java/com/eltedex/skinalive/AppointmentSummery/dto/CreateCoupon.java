/*
 * Coupon payload built through setters only: with no getters, its values leave only through
 * reflection, such as createJSONString's Gson call, where each field name, snake_case included,
 * becomes the JSON key. discount is a double and logged and status are ints, while shipping, type,
 * uses_customer, uses_total and both dates are strings passed through unformatted and unchecked.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

import java.util.List;

public class CreateCoupon {
    private String code;
    /**
     * Both lists are stored by reference, so later changes to the caller's list show up in this
     * payload.
     */
    private List<String> coupon_category;
    private List<String> coupon_product;
    private double discount;
    private int logged;
    private String name;
    private String shipping;
    private int status;
    private String type;
    private String uses_customer;
    private String uses_total;
    private String date_start;
    private String date_end;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoupon_category(List<String> coupon_category) {
        this.coupon_category = coupon_category;
    }

    public void setCoupon_product(List<String> coupon_product) {
        this.coupon_product = coupon_product;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setLogged(int logged) {
        this.logged = logged;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUses_customer(String uses_customer) {
        this.uses_customer = uses_customer;
    }

    public void setUses_total(String uses_total) {
        this.uses_total = uses_total;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }
}
