/*
 * Base bean for cart rows. It holds an id, a name and a selection flag, and both shop rows and
 * product rows inherit it.
 */
package com.model.data;

/**
 * 购物车行数据的基类：编号、名称、是否选中
 */
public class BaseInfo {

	protected String id;
	protected String name;
	/**
	 * Defaults to false, so a new row starts unselected.
	 */
	protected boolean choosed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
