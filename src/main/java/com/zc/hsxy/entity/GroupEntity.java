/*
 * A Gson model for the interest-group list: the items array maps to ItemsBean objects, which
 * expose group data through getters only.
 */
package com.zc.hsxy.entity;

import java.util.List;

/**
 * 兴趣小组列表(Gson)
 */
public class GroupEntity {

	private List<ItemsBean> items;

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class ItemsBean {
		private int id;
		private String name;
		private String description;
		private String thumbImage;
		/**
		 * A primitive int, so Gson leaves it at 0 when the field is absent from the JSON.
		 */
		private int applicants;
		private long establishDate;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getThumbImage() {
			return thumbImage;
		}

		public int getApplicants() {
			return applicants;
		}

		public long getEstablishDate() {
			return establishDate;
		}
	}
}
