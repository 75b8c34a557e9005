/*
 * Status and message of a profile update reply, filled only through reflection.
 */
package com.eltedex.skinalive.Profile.dto;

public class ProfileEditResponse {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
