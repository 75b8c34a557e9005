/*
 * Write-only request for OTP calls: mobile number, customer id, OTP code, business id and version
 * number. It has no getters, and each int field stays 0 unless its setter is called.
 */
package com.eltedex.skinalive.otp.dto;

public class OTPRequest {
    private String mobileNumber;
    private int customerId;
    private String otpCode;
    private int businessId;
    private int versionNumber;

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
