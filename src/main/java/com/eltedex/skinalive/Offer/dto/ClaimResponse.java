/*
 * Status and message of a claim reply, filled only through reflection.
 */
package com.eltedex.skinalive.Offer.dto;

public class ClaimResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
