/*
 * A Gson model of an order-creation reply with the order details nested in ItemBean; money is a
 * double, so the displayed precision depends on how callers format it.
 */
package com.zc.hsxy.entity;

/**
 * 创建订单结果(Gson)：result 为 1 成功，item 为订单
 */
public class PayResultEntity {

	private int result;
	private ItemBean item;

	public int getResult() {
		return result;
	}

	public ItemBean getItem() {
		return item;
	}

	public static class ItemBean {
		private String orderNum;
		private String description;
		private double money;

		public String getOrderNum() {
			return orderNum;
		}

		public String getDescription() {
			return description;
		}

		public double getMoney() {
			return money;
		}
	}
}
