/*
 * Reuses StoreDetailActivity's goods list for one shop and also requests the shop's home-page info
 * to put the shop name in the title; every other task result is left to the parent.
 */
package com.zc.hsxy.store.activity;

import android.os.Bundle;

import com.model.DataLoader;
import com.model.TaskType;

import org.json.JSONObject;

/**
 * 店铺页：店名 + 本店商品(按 shopId 查询的商品列表)
 */
public class StorePersonActivity extends StoreDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopHomePageInfo,
				DataLoader.getInstance().getShopHomePageInfoParams(mShopId), this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		// The home-page task is never passed to the parent; the label is set only when the result
		// is JSON with a data field.
		if (type != TaskType.TaskOrMethod_ShopHomePageInfo) {
			super.taskFinished(type, result, isSuccess);
		} else if (result instanceof JSONObject && ((JSONObject) result).has("data")) {
			setLabel(((JSONObject) result).optJSONObject("data").optString("name"));
		}
	}
}
