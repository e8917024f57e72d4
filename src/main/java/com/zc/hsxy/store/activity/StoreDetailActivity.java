/*
 * Lists goods filtered by category, shop and keyword, with four sort tabs, a list/grid toggle and
 * a category picker fed by the Data extra. Each refresh reloads page 1 and each load-more asks for
 * the next page; taskFinished either replaces or appends based on the page that was requested.
 * Filter state lives in fields that load reads on every request.
 */
package com.zc.hsxy.store.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.priledor.PullToRefreshListView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.CustomGoodsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表：按分类(nativeCode/parentType/subType)、店铺(shopId)和关键字查询，可排序、切换列表/网格，
 * 分类名可点选其他分类(Data)
 */
public class StoreDetailActivity extends BaseActivity implements View.OnClickListener, CustomGoodsAdapter.itemOnclickListener {

	/**
	 * Sort tab ids, used to wire clicks and to recolor the active tab.
	 */
	private static final int[] SORT_TABS = {R.id.tv_alls, R.id.tv_saless, R.id.tv_news, R.id.tv_pricess};
	protected String mKeyword = "", mShopId, mParentType, mSubType, mSchema;
	protected PullToRefreshListView mListView;
	/**
	 * mLoadPage is the page just requested; mPageNo takes that value only when the page's result
	 * arrives, so load-more asks for mPageNo + 1.
	 */
	private int mPageNo = 1, mLoadPage = 1;
	/**
	 * Flips on each price tap: the first tap sorts ascending, the next descending.
	 */
	private boolean mPriceAsc;
	private JSONArray mItemArr, mTypes;
	private CustomGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivityStore(this);
		mMainLayout.removeAllViews();
		setContentView(R.layout.store_details);
		Intent it = getIntent();
		mShopId = str(it.getStringExtra("shopId"));
		int code = it.getIntExtra("nativeCode", 0);
		// A positive nativeCode overrides the parentType extra, so 12 becomes "12".
		mParentType = code > 0 ? "" + code : str(it.getStringExtra("parentType"));
		mSubType = str(it.getStringExtra("subType"));
		mSchema = it.hasExtra("sort") ? it.getStringExtra("sort") : "all";
		String title = it.hasExtra("parentName") ? it.getStringExtra("parentName") : it.getStringExtra("name");
		try {
			// If Data is absent or not a JSON array, the exception is swallowed, mTypes stays null
			// and chooseType does nothing.
			mTypes = new JSONArray(it.getStringExtra("Data"));
			for (int i = 0; i < mTypes.length(); i++) {
				// A Data entry whose id equals the parent type supplies the title; with several
				// matches the last one wins.
				if (mParentType.equals(mTypes.optJSONObject(i).optString("id"))) {
					title = mTypes.optJSONObject(i).optString("name");
				}
			}
		} catch (Exception e) {
		}
		setLabel(title);
		for (int id : SORT_TABS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.main_left).setOnClickListener(this);
		findViewById(R.id.imagechange).setOnClickListener(this);
		findViewById(R.id.details_list).setOnClickListener(this);
		findViewById(R.id.app_grid).setVisibility(View.GONE);
		((TextView) findViewById(R.id.search_result)).setOnEditorActionListener((v, actionId, event) -> {
			mKeyword = v.getText().toString().trim();
			mListView.startRefresh();
			return true;
		});
		mAdapter = new CustomGoodsAdapter(null, this);
		mAdapter.setData(null, mSchema);
		mAdapter.setOnitemClickListener(this);
		mListView = (PullToRefreshListView) findViewById(R.id.app_list);
		mListView.setAdapter(mAdapter);
		// Refresh always loads page 1; load-more loads one page past the last one received.
		mListView.setOnRefreshListener(() -> load(1));
		mListView.setOnRemoreListener(() -> load(mPageNo + 1));
		mListView.startRefresh();
	}

	/**
	 * Null extras become "" so request params and equals comparisons never see null.
	 */
	private static String str(String s) {
		return s == null ? "" : s;
	}

	protected void setLabel(String text) {
		((TextView) findViewById(R.id.details_list)).setText(text);
	}

	protected void load(int page) {
		mLoadPage = page;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods, DataLoader.getInstance()
				.setGoodsListGoodsTypeParams(mKeyword, mShopId, mParentType, mSubType, mSchema, page), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left:
			finish();
			return;
		case R.id.imagechange:
			// The grid flag is static on another activity, so the choice is shared with any screen
			// reading it; resetting the adapter redraws the list in the new mode.
			StoreCustomGoodsDetailActivity.isGridView = !StoreCustomGoodsDetailActivity.isGridView;
			((ImageView) v).setImageResource(StoreCustomGoodsDetailActivity.isGridView ? R.drawable.nav_icon_listview : R.drawable.nav_icon_gridview);
			mListView.setAdapter(mAdapter);
			return;
		case R.id.details_list:
			chooseType();
			return;
		case R.id.tv_saless:
			mSchema = "sales";
			break;
		case R.id.tv_news:
			mSchema = "newGoods";
			break;
		case R.id.tv_pricess:
			mPriceAsc = !mPriceAsc;
			mSchema = mPriceAsc ? "priceAsc" : "priceDesc";
			break;
		default:
			mSchema = "all";
		}
		// The tapped tab turns the main tone and the others take the normal text color.
		for (int id : SORT_TABS) {
			((TextView) findViewById(id)).setTextColor(getResources().getColor(id == v.getId() ? R.color.color_main_tone : R.color.text));
		}
		// Scrolls to the top before reloading page 1 with the new order.
		mListView.setSelection(0);
		mListView.startRefresh();
	}

	/** 从 Data 里换一个一级分类 */
	private void chooseType() {
		if (mTypes == null || mTypes.length() == 0) {
			return;
		}
		final String[] names = new String[mTypes.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mTypes.optJSONObject(i).optString("name");
		}
		new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
			mParentType = mTypes.optJSONObject(which).optString("id");
			// The subcategory belonged to the previous parent, so it is cleared.
			mSubType = "";
			setLabel(names[which]);
			mListView.startRefresh();
		}).show();
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position indexes the accumulated mItemArr, so it covers every loaded page.
		JSONObject json = mItemArr == null ? null : mItemArr.optJSONObject(position);
		if (json != null) {
			Intent intent = new Intent(this, StoreGoodsMoreDetailsActivity.class);
			// The goods id travels under the extra name shopId.
			intent.putExtra("shopId", json.optString("goodId"));
			intent.putExtra("count", SharedPreferenceHandler.getShopcarNum(this));
			startActivity(intent);
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		// Stops the pull or load-more indicator for errors too.
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (type == TaskType.TaskOrMethod_GoodsListGoods && result instanceof JSONObject) {
			JSONArray arr = ((JSONObject) result).optJSONArray("items");
			mPageNo = mLoadPage;
			// Page 2 or later appends to what is shown, so 20 plus 20 gives 40 items; page 1
			// replaces the list.
			mItemArr = mPageNo > 1 ? DataLoader.getInstance().joinJSONArray(mItemArr, arr) : arr;
			// 每页 20 条，不满一页即到底
			mListView.setRemoreable(arr != null && arr.length() >= 20);
			mAdapter.setData(mItemArr, mSchema);
			mAdapter.notifyDataSetChanged();
			// The empty-state view shows when nothing, or a null array, was loaded.
			findViewById(R.id.noData).setVisibility(mItemArr == null || mItemArr.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivityStore(this);
	}
}
