/*
 * One working day: its day with start and end times, all as strings.
 */
package com.eltedex.skinalive.Login.dto;

public class WorkingDays {
    private String day;
    private String timeStart;
    private String timeEnd;

    public String getDay() {
        return day;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }
}
