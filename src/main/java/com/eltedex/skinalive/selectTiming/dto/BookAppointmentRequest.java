/*
 * Carries one booking order: store, comment, order reference, coupon, the chosen services as
 * ServiceListResponse entries (the type SelectService collects), payment and shipping details,
 * customer, booking slot, status and business ids, an offer and a discount value. Every field has
 * a plain getter and setter, with no validation and no derived values.
 */
package com.eltedex.skinalive.selectTiming.dto;

import com.eltedex.skinalive.Reward.dto.RewardArray;
import com.eltedex.skinalive.selectService.dto.ServiceListResponse;

import java.util.ArrayList;

public class BookAppointmentRequest {
    /**
     * Strings and object fields stay null until set.
     */
    private String store_id, comment, order_ref, coupon;
    private ArrayList<ServiceListResponse> products;
    private PaymentMethod payment_method;
    private ShippingAddress shipping_address;
    private PaymentAddress payment_address;
    private ShippingMethod shipping_method;
    private Customer customer;
    private TimeSlots booking_data;
    /**
     * Primitive ids default to 0, so an unset status or business id reads as 0 rather than null.
     */
    private int order_status_id, business_id;
    private RewardArray excl_offer;
    /**
     * Defaults to 0.0 when no discount is set.
     */
    private double discountValue;

    public double getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(double discountValue) {
        this.discountValue = discountValue;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public int getOrder_status_id() {
        return order_status_id;
    }

    public void setOrder_status_id(int order_status_id) {
        this.order_status_id = order_status_id;
    }

    public RewardArray getExcl_offer() {
        return excl_offer;
    }

    public void setExcl_offer(RewardArray excl_offer) {
        this.excl_offer = excl_offer;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getOrder_ref() {
        return order_ref;
    }

    public void setOrder_ref(String order_ref) {
        this.order_ref = order_ref;
    }

    public TimeSlots getBooking_data() {
        return booking_data;
    }

    public void setBooking_data(TimeSlots booking_data) {
        this.booking_data = booking_data;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored list itself, so changes made through it also change this request.
     */
    public ArrayList<ServiceListResponse> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show up here.
     */
    public void setProducts(ArrayList<ServiceListResponse> products) {
        this.products = products;
    }

    public ShippingMethod getShipping_method() {
        return shipping_method;
    }

    public void setShipping_method(ShippingMethod shipping_method) {
        this.shipping_method = shipping_method;
    }

    public ShippingAddress getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(ShippingAddress shipping_address) {
        this.shipping_address = shipping_address;
    }

    public PaymentMethod getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(PaymentMethod payment_method) {
        this.payment_method = payment_method;
    }

    public PaymentAddress getPayment_address() {
        return payment_address;
    }

    public void setPayment_address(PaymentAddress payment_address) {
        this.payment_address = payment_address;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
