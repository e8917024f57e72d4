/*
 * A read-only score record in which every value, including scores, averages and rankings, is kept
 * as a String; the only exception is the boolean pass flag.
 */
package com.zc.hsxy.entity;

/**
 * 英语等级考试成绩（GetEnglishScore 的 item）
 */
public class EnglishScoreEntity {

	/**
	 * These values are text, so any arithmetic or numeric comparison has to parse them first.
	 */
	private String passScore, totalScore, type, xm, zkzh, xxmc;
	private String bjAverage, bjRanking, xxAverage, xxRanking;
	private String listenScore, readScore, writeScore;
	/**
	 * Stays false until the object is populated.
	 */
	private boolean isPass;

	public String getPassScore() {
		return passScore;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public String getType() {
		return type;
	}

	public boolean getIsPass() {
		return isPass;
	}

	public String getXm() {
		return xm;
	}

	public String getZkzh() {
		return zkzh;
	}

	public String getXxmc() {
		return xxmc;
	}

	public String getBjAverage() {
		return bjAverage;
	}

	public String getBjRanking() {
		return bjRanking;
	}

	public String getXxAverage() {
		return xxAverage;
	}

	public String getXxRanking() {
		return xxRanking;
	}

	public String getListenScore() {
		return listenScore;
	}

	public String getReadScore() {
		return readScore;
	}

	public String getWriteScore() {
		return writeScore;
	}
}
