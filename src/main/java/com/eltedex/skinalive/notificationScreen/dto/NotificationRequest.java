/*
 * Write-only request carrying a user id and a business id; both stay 0 until set.
 */
package com.eltedex.skinalive.notificationScreen.dto;

public class NotificationRequest {
    private int userId;
    private int businessId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
