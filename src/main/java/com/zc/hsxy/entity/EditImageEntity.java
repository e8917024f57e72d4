/*
 * An image entry for the goods editor; id, path and check are set in the constructor, and
 * afterwards only check can change.
 */
package com.zc.hsxy.entity;

/**
 * 编辑商品时的一张图片：id 为 -1 表示新选的本地图片；check 为 false 表示已被删去
 */
public class EditImageEntity {

	private int id;
	private String path;
	private boolean check;

	public EditImageEntity(int id, String path, boolean check) {
		this.id = id;
		this.path = path;
		this.check = check;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
