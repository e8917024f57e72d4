/*
 * The outer class only namespaces RecruitItemsEntity, the per-posting row that JobListActivity
 * parses with Gson and passes to its adapter.
 */
package com.zc.hsxy.entity;

/**
 * 招聘信息
 */
public class RecruitServiceEntity {

	public static class RecruitItemsEntity {
		private String status;
		private String name;
		private String peopleNum;
		private int jobNature;
		private String jobContent;
		private String userName;
		private long createDate;
		private int pageView;
		/**
		 * The selection flag has only a getter, so it keeps whatever the parsed data supplied, or
		 * false if none.
		 */
		private boolean select;

		public String getStatus() {
			return status;
		}

		public String getName() {
			return name;
		}

		public String getPeopleNum() {
			return peopleNum;
		}

		public int getJobNature() {
			return jobNature;
		}

		public String getJobContent() {
			return jobContent;
		}

		public String getUserName() {
			return userName;
		}

		public long getCreateDate() {
			return createDate;
		}

		public int getPageView() {
			return pageView;
		}

		public boolean isSelect() {
			return select;
		}
	}
}
