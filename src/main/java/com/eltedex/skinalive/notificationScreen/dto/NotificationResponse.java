/*
 * Reply holding a status string and the notification entries; the list is null when the JSON has
 * no notifications key.
 */
package com.eltedex.skinalive.notificationScreen.dto;

import java.util.ArrayList;

public class NotificationResponse {
    private String status;
    private ArrayList<Notifications> notifications;

    public String getStatus() {
        return status;
    }

    public ArrayList<Notifications> getNotifications() {
        return notifications;
    }
}
