/*
 * Loads one group-buy item by the intent's id through GroupBuyingGetActivityList on each refresh,
 * fills a header with its picture, name, digest and price, and lists its details array as
 * selectable packages. Load-more is turned off, and a refresh starts on create. A package click
 * needs both mItem and a logged-in user before it opens SubmitOrderActivity, which receives both
 * objects as JSON text.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购详情(extra id)：头部为商品图、名称、简介、最低价，列表为可选套餐(details)，点套餐去下单；
 * 标题栏右侧看评价
 */
public class GroupBuyDetailActivity extends ListViewPullActivity {

	private View mHeader;
	private JSONObject mItem;
	private JSONArray mDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.groupbuying);
		TextView right = (TextView) findViewById(R.id.textview_right_text);
		right.setText(R.string.make_evaluation);
		right.setVisibility(View.VISIBLE);
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}

	@Override
	public void getHeaderView() {
		mHeader = View.inflate(this, R.layout.item_group_buy_list, null);
		mListView.addHeaderView(mHeader);
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null mDetails, before the first reply or when the item has no details, gives
				// an empty list.
				return mDetails == null ? 0 : mDetails.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(GroupBuyDetailActivity.this, android.R.layout.simple_list_item_2, null);
				}
				JSONObject detail = mDetails.optJSONObject(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(detail.optString("name") + "  "
						+ String.format(getString(R.string.price_pattern2), Utils.doubleTransOne(detail.optDouble("price"))));
				((TextView) convertView.findViewById(android.R.id.text2)).setText(detail.optString("digest"));
				return convertView;
			}
		};
	}

	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetActivityList,
				DataLoader.getInstance().getGroupBuyingGoodsInfo(getIntent().getLongExtra("id", 0)), this);
	}

	@Override
	public void OnRemoreListener() {
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// 减去下拉头和商品头
		JSONObject detail = mDetails == null ? null : mDetails.optJSONObject(position - 2);
		// Positions that fall outside the details, such as the two header rows, give null and are
		// ignored.
		if (detail == null) {
			return;
		}
		// A click while logged out opens the login screen and does not keep the chosen package.
		if (!DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity(this);
			return;
		}
		startActivity(new Intent(this, SubmitOrderActivity.class).putExtra("itemObject", mItem.toString())
				.putExtra("detaillObj", detail.toString()));
	}

	@Override
	public void onRightBtnClick(View view) {
		// The id is narrowed from long to int for the evaluation screen.
		startActivity(new Intent(this, UserEvaluationActivity.class).putExtra("id", (int) getIntent().getLongExtra("id", 0)));
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The pull state ends before any branch, so an error or an empty reply still stops the
		// refresh indicator.
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the first entry of items is used; a result that is not a JSONObject, or a missing
		// or empty array, leads to the no-data branch.
		JSONArray items = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
		mItem = items == null ? null : items.optJSONObject(0);
		if (mItem == null) {
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
			return;
		}
		// mDetails may be null here, and both the adapter and the click handler accept that.
		mDetails = mItem.optJSONArray("details");
		// The header price uses price_pattern when detailNumber is above 1 and price_pattern2
		// otherwise, and both are given minPrice as formatted by Utils.doubleTransOne.
		ImageLoader.getInstance().displayImage(mItem.optString("image"), (ImageView) mHeader.findViewById(R.id.image_iv), ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) mHeader.findViewById(R.id.titlebar_tv)).setText(mItem.optString("name"));
		((TextView) mHeader.findViewById(R.id.infor_tv)).setText(mItem.optString("digest"));
		((TextView) mHeader.findViewById(R.id.price_tv)).setText(String.format(getString(mItem.optInt("detailNumber") > 1
				? R.string.price_pattern : R.string.price_pattern2), Utils.doubleTransOne(mItem.optDouble("minPrice"))));
		mListAdapter.notifyDataSetChanged();
	}
}
