/*
 * Holds one service entry: an id, an amount kept as text, a description, a product id and a
 * selection flag, all as mutable fields with getters and setters and no other logic.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

public class Services {
	private int service_id;
	
	/**
	 * Kept as a String, so any arithmetic on the amount needs parsing by the caller.
	 */
	private String amount;
	
	private String description;
	
	private int oc_product_id;
	
	public int getOc_product_id() {
		return oc_product_id;
	}

	public void setOc_product_id(int oc_product_id) {
		this.oc_product_id = oc_product_id;
	}

	/**
	 * Starts false until setSelected is called.
	 */
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public int getService_id() {
		return service_id;
	}

	public void setService_id(int service_id) {
		this.service_id = service_id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
