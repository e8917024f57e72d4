/*
 * The outer class only namespaces ItemsEntity, a single trade or lost-property post with its
 * contact details and its image list.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 二手交易/失物信息
 */
public class SecondHandEntity {

	/**
	 * ItemsEntity is Serializable, and so is the nested ImagesEntity, so a post and its images can
	 * be written out together through Java serialization.
	 */
	public static class ItemsEntity implements Serializable {
		private int id;
		private String name;
		/**
		 * The price is kept as text, not as a number.
		 */
		private String price;
		private String content;
		private String linkMan;
		private String phone;
		private int tradingType;
		private List<ImagesEntity> images;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getContent() {
			return content;
		}

		public String getLinkMan() {
			return linkMan;
		}

		public String getPhone() {
			return phone;
		}

		public int getTradingType() {
			return tradingType;
		}

		public List<ImagesEntity> getImages() {
			return images;
		}

		public static class ImagesEntity implements Serializable {
			private int id;
			private String path;

			public int getId() {
				return id;
			}

			public String getPath() {
				return path;
			}
		}
	}
}
