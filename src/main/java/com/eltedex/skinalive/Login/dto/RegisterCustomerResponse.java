package com.eltedex.skinalive.Login.dto;

import java.util.ArrayList;

public class RegisterCustomerResponse {
    private String status;
    private String message;
    private int customerId;
    private int storeId;
    private String userNumber;
    private String customerName;
    private String customerEmail;
    private String customerFbId;
    private String customerPhoto;
    private ArrayList<WorkingDays> days;
    private int timeSlot;
    private String customerGender;
    private String customerLocation;
    private String customerDOB;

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

    public String getUserNumber() {
        return userNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerFbId() {
        return customerFbId;
    }

    public String getCustomerPhoto() {
        return customerPhoto;
    }

    public ArrayList<WorkingDays> getDays() {
        return days;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public String getCustomerGender() {
        return customerGender;
    }

    public String getCustomerLocation() {
        return customerLocation;
    }

    public String getCustomerDOB() {
        return customerDOB;
    }
}
