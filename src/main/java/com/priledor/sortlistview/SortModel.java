/*
 * Plain data holder for one contact: name, id, head image, phone and the letter the sorted list
 * groups by. Fields are read and written only through their getters and setters, without
 * validation, and each starts null.
 */
package com.priledor.sortlistview;

/**
 * 联系人条目及其排序首字母
 */
public class SortModel {

	private String name;
	private String id;
	private String headImage;
	private String phone;
	/**
	 * Nothing in this class derives the letter from the name; callers set it.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
