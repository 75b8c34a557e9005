/*
 * Discount terms of an offer, each kept as the raw string from JSON, numeric ones included;
 * nothing here parses or checks them.
 */
package com.eltedex.skinalive.dashboard.dto;

public class Discount {
    private String includeOrExclude;
    private String productList;
    private String discountIn;
    private String discountValue;
    private String minimumBillValue;

    public String getIncludeOrExclude() {
        return includeOrExclude;
    }

    public String getProductList() {
        return productList;
    }

    public String getDiscountIn() {
        return discountIn;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public String getMinimumBillValue() {
        return minimumBillValue;
    }
}
