/*
 * Order record that Gson maps to and from JSON: booked services, totals rows, an excluded-offer
 * rewards block, ids, booking date and time, comment, payment details and business id. The
 * selection screens keep one of these serialized in pref products_selected and change only its
 * products list, so every other field survives each parse and re-serialize. A plain Gson instance
 * maps by field name, so each field name is also its JSON key.
 */
package com.eltedex.skinalive.dashboard.dto;

import com.eltedex.skinalive.Reward.dto.RewardArray;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;
import java.util.ArrayList;

public class Appointments {
    /**
     * Null after parsing JSON that has no products key; MenuCategoriesFragment.selection swaps in
     * an empty list.
     */
    private ArrayList<ServiceListResponse> products;
    private ArrayList<Totals> totals;
    private RewardArray excl_offer;
    private int order_id;
    private int order_status_id;
    private String booking_date;
    private String booking_time;
    private String date_added;
    private String comment;
    private String payment_address_1;
    private String paytype;
    private int business_id;

    public ArrayList<ServiceListResponse> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ServiceListResponse> products) {
        this.products = products;
    }

    public ArrayList<Totals> getTotals() {
        return totals;
    }

    public RewardArray getExcl_offer() {
        return excl_offer;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getOrder_status_id() {
        return order_status_id;
    }

    /**
     * This and setProducts are the only setters; every other field is set only by parsing.
     */
    public void setOrder_status_id(int order_status_id) {
        this.order_status_id = order_status_id;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public String getBooking_time() {
        return booking_time;
    }

    public String getDate_added() {
        return date_added;
    }

    public String getComment() {
        return comment;
    }

    public String getPayment_address_1() {
        return payment_address_1;
    }

    public String getPaytype() {
        return paytype;
    }

    public int getBusiness_id() {
        return business_id;
    }
}
