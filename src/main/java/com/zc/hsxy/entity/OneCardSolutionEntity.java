/*
 * A card transaction record read through getters; the amount opFare is kept as text, while code is
 * numeric.
 */
package com.zc.hsxy.entity;

/**
 * 一卡通流水一条；code 2 为充值（入账），其他为消费
 */
public class OneCardSolutionEntity {

	private String describe;
	private int code;
	private String opFare;
	private long createDate;

	public String getDescribe() {
		return describe;
	}

	public int getCode() {
		return code;
	}

	public String getOpFare() {
		return opFare;
	}

	public long getCreateDate() {
		return createDate;
	}
}
