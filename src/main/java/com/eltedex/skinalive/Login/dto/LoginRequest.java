/*
 * Setter-only login payload: it can carry emailId, facebookId, mobileNumber and password together
 * with business, user and version numbers. Unset strings stay null and unset ints 0; with Gson's
 * default settings null fields are left out of the JSON.
 */
package com.eltedex.skinalive.Login.dto;

public class LoginRequest {
    private String emailId;
    private String facebookId;
    private String mobileNumber;
    private String password;
    private int businessId;
    private int userId;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
