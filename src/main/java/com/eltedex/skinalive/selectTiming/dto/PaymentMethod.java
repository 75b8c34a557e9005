/*
 * A payment method's title and code, both strings with setters and no getters.
 */
package com.eltedex.skinalive.selectTiming.dto;

public class PaymentMethod {
    private String title;
    private String code;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
