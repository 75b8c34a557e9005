/*
 * Holds a service id together with its ProductDescription, with one getter and one setter per
 * field and no other logic.
 */
package com.eltedex.skinalive.selectService.dto;

public class TempServiceResponse {
    private int id;
    private ProductDescription product_description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductDescription getProduct_description() {
        return product_description;
    }

    public void setProduct_description(ProductDescription product_description) {
        this.product_description = product_description;
    }
}
