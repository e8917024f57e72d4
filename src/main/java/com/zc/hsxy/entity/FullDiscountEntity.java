/*
 * Pairs an amount with a discount amount and orders instances by amount alone, so sorting a list
 * puts the smallest amount first.
 */
package com.zc.hsxy.entity;

public class FullDiscountEntity implements Comparable<FullDiscountEntity>{

	private double amount;
	
	/**
	 * Takes no part in compareTo, so two entries with equal amounts but different discounts
	 * compare as 0.
	 */
	private double discountAamount;
	
	

	public FullDiscountEntity(double amount, double discountAamount) {
		super();
		this.amount = amount;
		this.discountAamount = discountAamount;
	}

	public double getDiscountAamount() {
		return discountAamount;
	}

	public void setDiscountAamount(double discountAamount) {
		this.discountAamount = discountAamount;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public int compareTo(FullDiscountEntity another) {
		// Sorts by amount ascending, comparing the full amounts including fractions.
		return Double.compare(this.getAmount(), another.getAmount());
	}

}
