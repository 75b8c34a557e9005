package com.eltedex.skinalive.Login.dto;

/** The registerCustomer reply: the same keys as the login reply, which it is also read as, and the profile's. */
public class RegisterCustomerResponse extends LoginResponse {
    private String customerFbId;
    private String customerPhoto;
    private String customerGender;
    private String customerLocation;
    private String customerDOB;

    public String getCustomerFbId() {
        return customerFbId;
    }

    public String getCustomerPhoto() {
        return customerPhoto;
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
