/*
 * One reward entry holding offer, stage, membership and loyalty ids and details beside its type
 * and description. services reuses the appointment Services type and discount_arr the dashboard
 * Discount type. Ints default to 0 and objects to null when not set, so readers should check
 * services and discount_arr before use.
 */
package com.eltedex.skinalive.Reward.dto;

import com.eltedex.skinalive.AppointmentSummery.dto.Services;
import com.eltedex.skinalive.dashboard.dto.Discount;
import java.util.ArrayList;

public class RewardArray {
    private String type;
    private String description;
    private int offer_id;
    private int stage_id;
    private int mem_id;
    /**
     * mem_ser is a string while mem_id and mxc_id are ints, so nothing here checks it as a number.
     */
    private String mem_ser;
    private int mxc_id;
    /**
     * Stored by reference: setServices does not copy the list, so later changes to it show here.
     */
    private ArrayList<Services> services;
    private String amount;
    private String name;
    private String loyalty_type;
    private int loyalty_id;
    private String offer_type;
    /**
     * Holds a single Discount object, not a list.
     */
    private Discount discount_arr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(int offer_id) {
        this.offer_id = offer_id;
    }

    public int getStage_id() {
        return stage_id;
    }

    public void setStage_id(int stage_id) {
        this.stage_id = stage_id;
    }

    public int getMem_id() {
        return mem_id;
    }

    public void setMem_id(int mem_id) {
        this.mem_id = mem_id;
    }

    public String getMem_ser() {
        return mem_ser;
    }

    public void setMem_ser(String mem_ser) {
        this.mem_ser = mem_ser;
    }

    public void setMxc_id(int mxc_id) {
        this.mxc_id = mxc_id;
    }

    public ArrayList<Services> getServices() {
        return services;
    }

    public void setServices(ArrayList<Services> services) {
        this.services = services;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoyalty_type(String loyalty_type) {
        this.loyalty_type = loyalty_type;
    }

    public void setLoyalty_id(int loyalty_id) {
        this.loyalty_id = loyalty_id;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public Discount getDiscount_arr() {
        return discount_arr;
    }

    public void setDiscount_arr(Discount discount_arr) {
        this.discount_arr = discount_arr;
    }
}
