/*
 * Product-level cart row that adds display attributes, prices, quantity and stock to BaseInfo. It
 * is a plain bean with no logic.
 */
package com.model.data;

/**
 * 购物车中的商品
 */
public class ProductInfo extends BaseInfo {

	private String imageUrl;
	private String color;
	private String size;
	private String newClasses;
	/**
	 * The cart-entry id, held separately from the id inherited from BaseInfo.
	 */
	private String shopCarId;
	/**
	 * Prices are binary doubles, so totals can pick up rounding, as 0.1 + 0.2 gives
	 * 0.30000000000000004. Callers should round before display.
	 */
	private double price;
	private double markPrice;
	/**
	 * count and inventory are independent. Nothing here keeps count within inventory, so callers
	 * must enforce the stock limit.
	 */
	private int count;
	private int inventory;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getNewClasses() {
		return newClasses;
	}

	public void setNewClasses(String newClasses) {
		this.newClasses = newClasses;
	}

	public String getShopCarId() {
		return shopCarId;
	}

	public void setShopCarId(String shopCarId) {
		this.shopCarId = shopCarId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setMarkPrice(double markPrice) {
		this.markPrice = markPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}
}
