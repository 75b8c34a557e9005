/*
 * Carries a coupon code with a business id and customer number as a plain mutable bean, read and
 * written only through its getters and setters.
 */
package com.eltedex.skinalive.AppointmentSummery.dto;

public class CheckCoupon {

	private String couponCode;
	
	/**
	 * A primitive, so it reads as 0 until setBusinessId is called; the two String fields read as
	 * null until set.
	 */
	private int businessId;
	
	private String customerNumber;

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public int getBusinessId() {
		return businessId;
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	
	
	
}
