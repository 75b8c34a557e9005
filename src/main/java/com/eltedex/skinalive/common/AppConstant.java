/*
 * Enum singleton with Sunday-first day abbreviations and a shared, mutable user_id.
 */
package com.eltedex.skinalive.common;

public enum AppConstant {
    INSTANCE;

    public String[] WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    public int user_id;
}
