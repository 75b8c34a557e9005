/*
 * Holds one stage of a loyalty scheme as a mutable bean with no logic. It pairs stage_ and
 * customer_ fields for amount, visits and points, and adds a status, a description and a discount
 * value and type. Every value except the id is kept as text, so comparing a customer_ figure with
 * its stage_ figure needs parsing first, and a null or non-numeric string must be handled by the
 * caller.
 */
package com.eltedex.skinalive.Login.dto;

public class LoyaltyStages {

	/**
	 * A primitive, so it reads as 0 until set; every String field here reads as null until its
	 * setter runs.
	 */
	private int stage_id;

	private String stage_amount;
	private String customer_amount;
	private String stage_description;

	private String stage_visit;
	private String customer_visit;
	private String stage_status;
	/**
	 * The field and its getter and setter all keep the spelling duscount, unlike discount_type;
	 * renaming any one of them changes the property name that callers and bean-based mappers use.
	 */
	private String duscount_value;
	private String discount_type;
	private String stage_points;
	private String customer_points;


	public String getDiscount_type() {
		return discount_type;
	}

	public String getStage_points() {
		return stage_points;
	}

	public void setStage_points(String stage_points) {
		this.stage_points = stage_points;
	}

	public String getCustomer_points() {
		return customer_points;
	}

	public void setCustomer_points(String customer_points) {
		this.customer_points = customer_points;
	}

	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}

	public String getDuscount_value() {
		return duscount_value;
	}

	public void setDuscount_value(String duscount_value) {
		this.duscount_value = duscount_value;
	}

	public String getStage_status() {
		return stage_status;
	}

	public void setStage_status(String stage_status) {
		this.stage_status = stage_status;
	}

	public String getCustomer_amount() {
		return customer_amount;
	}

	public void setCustomer_amount(String customer_amount) {
		this.customer_amount = customer_amount;
	}



	public String getStage_visit() {
		return stage_visit;
	}

	public void setStage_visit(String stage_visit) {
		this.stage_visit = stage_visit;
	}

	public String getCustomer_visit() {
		return customer_visit;
	}

	public void setCustomer_visit(String customer_visit) {
		this.customer_visit = customer_visit;
	}



	public String getStage_amount() {
		return stage_amount;
	}

	public void setStage_amount(String stage_amount) {
		this.stage_amount = stage_amount;
	}

	public int getStage_id() {
		return stage_id;
	}

	public void setStage_id(int stage_id) {
		this.stage_id = stage_id;
	}

	public String getStage_description() {
		return stage_description;
	}

	public void setStage_description(String stage_description) {
		this.stage_description = stage_description;
	}
	
	

}
