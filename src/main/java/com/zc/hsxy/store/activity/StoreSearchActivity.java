/*
 * Searches goods through the parent's paged loading or, with the isShop extra, searches shops by
 * name. In shop mode load ignores the page and fetches the hot shop-type list. taskFinished then
 * flattens every category's shops into mShops, keeping each shop whose name contains mKeyword once
 * per id. A row click opens the matching shop.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索：按关键字搜商品(可限定 shopId)；isShop 时在热门商铺里按店名搜
 */
public class StoreSearchActivity extends StoreDetailActivity {

	private boolean mIsShop;
	private JSONArray mShops = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set if the parent calls the overridden
		// load or other hooks during its own setup.
		mIsShop = getIntent().getBooleanExtra("isShop", false);
		super.onCreate(savedInstanceState);
		findViewById(R.id.search_result).requestFocus();
		if (mIsShop) {
			findViewById(R.id.ll_store_custom_good_order).setVisibility(View.GONE);
			findViewById(R.id.imagechange).setVisibility(View.GONE);
			mListView.setOnItemClickListener((parent, view, position, id) -> {
				// 列表自带一个下拉头
				JSONObject shop = mShops.optJSONObject(position - 1);
				if (shop != null) {
					startActivity(new Intent(this, StorePersonActivity.class).putExtra("shopId", shop.optString("id")));
				}
			});
		}
	}

	@Override
	protected void load(int page) {
		if (mIsShop) {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
		} else {
			super.load(page);
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		if (type != TaskType.TaskOrMethod_GetHotShopTypeList || !(result instanceof JSONObject)) {
			super.taskFinished(type, result, isSuccess);
			return;
		}
		mListView.complete();
		mListView.setRemoreable(false);
		// Rebuilt on every result, so a reload does not append duplicates to the previous list.
		mShops = new JSONArray();
		ArrayList<String> names = new ArrayList<>(), ids = new ArrayList<>();
		JSONArray types = ((JSONObject) result).optJSONArray("items");
		for (int i = 0; types != null && i < types.length(); i++) {
			JSONArray shops = types.optJSONObject(i).optJSONArray("shop");
			for (int j = 0; shops != null && j < shops.length(); j++) {
				JSONObject shop = shops.optJSONObject(j);
				// 一个店可在多个分类里
				if (shop.optString("name").contains(mKeyword) && !ids.contains(shop.optString("id"))) {
					mShops.put(shop);
					ids.add(shop.optString("id"));
					names.add(shop.optString("name"));
				}
			}
		}
		mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.noData).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
