/*
 * Holds a reply's status and message; with no setters, only reflection fills them.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

public class CouponResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
