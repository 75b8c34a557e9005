package com.eltedex.skinalive.selectTiming.ui;

import com.eltedex.skinalive.Login.dto.WorkingDays;

import java.util.ArrayList;

/**
 * Holds a list of WorkingDays. placeHolder has no accessor, and nothing here reads or sets it.
 */
public class DaysString {
    private ArrayList<WorkingDays> days;
    private String placeHolder;

    public ArrayList<WorkingDays> getDays() {
        return days;
    }

    public void setDays(ArrayList<WorkingDays> days) {
        this.days = days;
    }
}
