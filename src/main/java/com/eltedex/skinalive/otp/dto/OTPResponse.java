/*
 * Reply to an OTP call: a status and a message, both strings.
 */
package com.eltedex.skinalive.otp.dto;

public class OTPResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
