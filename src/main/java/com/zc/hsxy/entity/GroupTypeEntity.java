/*
 * A Gson model for the interest-group categories; the items array maps each category to an
 * ItemsBean that is read only through getters.
 */
package com.zc.hsxy.entity;

import java.util.List;

/**
 * 兴趣小组分类列表(Gson)
 */
public class GroupTypeEntity {

	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private int id;
		private String name;
		private String intro;
		private String thumbImage;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIntro() {
			return intro;
		}

		public String getThumbImage() {
			return thumbImage;
		}
	}
}
