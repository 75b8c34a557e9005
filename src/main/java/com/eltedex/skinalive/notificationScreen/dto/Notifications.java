/*
 * One notification's text and date, both plain strings; the date is not parsed here.
 */
package com.eltedex.skinalive.notificationScreen.dto;

public class Notifications {
    private String notificationText;
    private String notificationDate;

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationDate() {
        return notificationDate;
    }
}
