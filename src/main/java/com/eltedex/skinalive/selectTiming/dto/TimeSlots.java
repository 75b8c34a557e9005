/*
 * One bookable time slot: the label shown in its row, its time and date, a booked flag and the
 * selection state. TimeSlotAdapter treats isBooked as free when it is null, blank or "no" in any
 * case, and greys the slot for any other text.
 */
package com.eltedex.skinalive.selectTiming.dto;

public class TimeSlots {
    private String lable;
    private String time;
    private String isBooked;
    /**
     * Decides whether the row shows the checkbox or the uncheckbox drawable.
     */
    private boolean isSelected;
    private String date;

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(String isBooked) {
        this.isBooked = isBooked;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
