/*
 * Gson model of the shop home page response. A top-level data object holds the shop details, a
 * list of opening-hour ranges and a list of photo URLs.
 */
package com.model.data;

import java.util.List;

/**
 * 店铺主页信息(Gson)
 */
public class ShopHomePageInfo {

	/**
	 * Stays null when the response has no data field, so check getData() before using it.
	 */
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String image;
		private String logo;
		private String name;
		/**
		 * Kept as a String, so callers have to compare its text.
		 */
		private String isBusiness;
		/**
		 * Missing in the JSON means 0.
		 */
		private int evaluate;
		private String address;
		private String phone;
		private String deliver;
		/**
		 * Each entry holds a start time and an end time as strings. The list is null when the
		 * field is absent.
		 */
		private List<BusinessHoursBean> businessHours;
		private String intro;
		private List<String> photos;

		public String getImage() {
			return image;
		}

		public String getLogo() {
			return logo;
		}

		public String getName() {
			return name;
		}

		public String getIsBusiness() {
			return isBusiness;
		}

		public int getEvaluate() {
			return evaluate;
		}

		public String getAddress() {
			return address;
		}

		public String getPhone() {
			return phone;
		}

		public String getDeliver() {
			return deliver;
		}

		public List<BusinessHoursBean> getBusinessHours() {
			return businessHours;
		}

		public String getIntro() {
			return intro;
		}

		public List<String> getPhotos() {
			return photos;
		}

		public static class BusinessHoursBean {
			private String startTime;
			private String endTime;

			public String getStartTime() {
				return startTime;
			}

			public String getEndTime() {
				return endTime;
			}
		}
	}
}
