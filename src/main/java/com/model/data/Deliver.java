/*
 * Mutable delivery-address bean. It can be built empty or with all four fields at once.
 */
package com.model.data;

/**
 * 收货信息：地址、姓名、电话、楼栋
 */
public class Deliver {

	private String address;
	private String name;
	private String phone;
	private String building;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public Deliver() {
	}

	public Deliver(String address, String name, String phone, String building) {
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.building = building;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
