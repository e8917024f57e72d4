/*
 * Shop-level cart row that adds delivery, promotion and fee data to BaseInfo. It is a plain bean
 * with no logic, so any pricing done with these values happens in its callers.
 */
package com.model.data;

import org.json.JSONArray;

/**
 * 购物车中的店铺
 */
public class GroupInfo extends BaseInfo {

	private String deliver;
	private String fullReduction;
	/**
	 * Stored as a String, not a boolean, so callers compare its text.
	 */
	private String isFirst;
	private double newCustomerLimit;
	private double discount;
	private double newCustomerDiscount;
	/**
	 * Primitive doubles default to 0.0, so an unset fee, discount or limit reads as zero rather
	 * than as missing.
	 */
	private double deliverFee;
	/**
	 * Kept as the raw JSONArray. Its entries are not parsed into typed objects here.
	 */
	private JSONArray fullDiscount;
	private String address;

	public String getDeliver() {
		return deliver;
	}

	public void setDeliver(String deliver) {
		this.deliver = deliver;
	}

	public String getFullReduction() {
		return fullReduction;
	}

	public void setFullReduction(String fullReduction) {
		this.fullReduction = fullReduction;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	public double getNewCustomerLimit() {
		return newCustomerLimit;
	}

	public void setNewCustomerLimit(double newCustomerLimit) {
		this.newCustomerLimit = newCustomerLimit;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getNewCustomerDiscount() {
		return newCustomerDiscount;
	}

	public void setNewCustomerDiscount(double newCustomerDiscount) {
		this.newCustomerDiscount = newCustomerDiscount;
	}

	public double getDeliverFee() {
		return deliverFee;
	}

	public void setDeliverFee(double deliverFee) {
		this.deliverFee = deliverFee;
	}

	public JSONArray getFullDiscount() {
		return fullDiscount;
	}

	public void setFullDiscount(JSONArray fullDiscount) {
		this.fullDiscount = fullDiscount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
