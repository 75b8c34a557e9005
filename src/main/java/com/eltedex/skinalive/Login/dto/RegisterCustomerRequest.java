/*
 * Setter-only registration payload: emailId, facebookId and mobileNumber, profile data
 * (anniversary, DOB, gender, image, name, city, pin code) and the business and version numbers.
 * Every profile value is a string passed through unchanged, so dates and pin codes keep whatever
 * format the caller gives. Unset strings stay null and unset ints 0.
 */
package com.eltedex.skinalive.Login.dto;

public class RegisterCustomerRequest {
    private String emailId;
    private String facebookId;
    private String mobileNumber;
    private String customerAnniversary;
    private String customerDOB;
    private String customerGender;
    /**
     * customerImage is a plain string; the class does no encoding or size check on it.
     */
    private String customerImage;
    private String customerName;
    private String userCity;
    private String userPinCode;
    private int businessId;
    private int versionNumber;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setCustomerAnniversary(String customerAnniversary) {
        this.customerAnniversary = customerAnniversary;
    }

    public void setCustomerDOB(String customerDOB) {
        this.customerDOB = customerDOB;
    }

    public void setCustomerGender(String customerGender) {
        this.customerGender = customerGender;
    }

    public void setCustomerImage(String customerImage) {
        this.customerImage = customerImage;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setUserPinCode(String userPinCode) {
        this.userPinCode = userPinCode;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
