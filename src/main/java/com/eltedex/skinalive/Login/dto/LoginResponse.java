/*
 * Login reply with status and message, customer and store ids, contact details, the store's
 * working days and time slot, business category, loyalty, locations, notification count and
 * offers. With no setters it is filled only through reflection, so missing keys leave ints at 0
 * and strings and lists null, and callers must check lists before looping.
 * RegisterCustomerResponse extends it, so a field change here changes that reply too.
 */
package com.eltedex.skinalive.Login.dto;

import com.eltedex.skinalive.dashboard.dto.Location;
import com.eltedex.skinalive.dashboard.dto.Offers;
import java.util.ArrayList;

public class LoginResponse {
    private String status;
    private String message;
    private int customerId;
    private int storeId;
    private String customerEmail;
    private String userNumber;
    private String customerName;
    private ArrayList<WorkingDays> days;
    private int timeSlot;
    private String businessNumber;
    /**
     * Names such as timlineImage and logo_file are matched as written when parsed by field name,
     * so renaming one leaves it unset.
     */
    private String timlineImage;
    private int categoryId;
    private String categoryName;
    private String categoryImage;
    private String logo_file;
    private LoyaltyResponse loyalty;
    private ArrayList<Location> location;
    private int notificationCount;
    private ArrayList<Offers> offers;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public ArrayList<WorkingDays> getDays() {
        return days;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public String getBusinessNumber() {
        return businessNumber;
    }

    public String getTimlineImage() {
        return timlineImage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getLogo_file() {
        return logo_file;
    }

    public LoyaltyResponse getLoyalty() {
        return loyalty;
    }

    public ArrayList<Location> getLocation() {
        return location;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public ArrayList<Offers> getOffers() {
        return offers;
    }
}
