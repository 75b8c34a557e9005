/*
 * One service, used both as a catalogue entry and as a line of an order. MenuCategoriesFragment
 * fills it by parsing a catalogue product with Gson, which sets each field whose name matches a
 * JSON key, and then sets the id, name and description itself. Ticking a service sets quantity 1
 * and checked true before it joins the products list of the Appointments stored in pref
 * products_selected.
 */
package com.eltedex.skinalive.selectService.dto;

public class ServiceListResponse {
    private String product_id;
    private String servicename;
    private String servicedescription;
    /**
     * Prices are kept as strings exactly as received and are never parsed here.
     */
    private String price;
    private String price_formated;
    private int quantity;
    /**
     * discountedQuantity and tax_class_id have no setters, so they come only from parsed JSON and
     * stay 0 otherwise.
     */
    private int discountedQuantity;
    private int tax_class_id;
    /**
     * Gson maps this field by its own name, so its JSON key is isChecked, while the accessors are
     * isChecked and setChecked.
     */
    private boolean isChecked;
    private String categoryId;
    private String categoryName;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public void setServicedescription(String servicedescription) {
        this.servicedescription = servicedescription;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_formated(String price_formated) {
        this.price_formated = price_formated;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getDiscountedQuantity() {
        return discountedQuantity;
    }

    public int getTax_class_id() {
        return tax_class_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
