/*
 * A Serializable holder that pairs a list of loosely typed structure maps with a community id,
 * which is filled in through its setter.
 */
package com.zc.hsxy.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 社团可申请的职位（CommunityGetUserStructure），带上社团 id 交给职位申请页
 */
public class CommunityStructEntity implements Serializable {

	private List<Map<String, Object>> structures;
	private String commid;

	public List<Map<String, Object>> getStructures() {
		return structures;
	}

	public void setCommid(String commid) {
		this.commid = commid;
	}
}
