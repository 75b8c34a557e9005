/*
 * Describes one loyalty scheme by id and type together with its list of LoyaltyStages. getStages
 * returns the stored list itself, so changes made through it change this object.
 */
package com.eltedex.skinalive.Login.dto;

import java.util.ArrayList;

public class LoyaltyResponse {
	private int loyalty_id;
	
	private String loyalty_type;

	/**
	 * Stays null until setStages is called, so callers must check it before iterating.
	 */
	private ArrayList<LoyaltyStages> stages;
	
	public int getLoyalty_id() {
		return loyalty_id;
	}

	public void setLoyalty_id(int loyalty_id) {
		this.loyalty_id = loyalty_id;
	}

	public String getLoyalty_type() {
		return loyalty_type;
	}

	public void setLoyalty_type(String loyalty_type) {
		this.loyalty_type = loyalty_type;
	}

	public ArrayList<LoyaltyStages> getStages() {
		return stages;
	}

	public void setStages(ArrayList<LoyaltyStages> stages) {
		this.stages = stages;
	}

}
