/*
 * Shows a paged list of payment or refund records from PayHomePage. Refresh and load-more both go
 * through load, which stores the requested page in mLoadPage. taskFinished merges the reply
 * through joinPage and only then moves mPageNo, so when joinPage returns null nothing changes and
 * the next load-more asks for the same page again. A handler registered with EventManager restarts
 * the refresh on message 55 and is removed in onDestroy.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待缴费/退费记录（extra isRefund）：PayHomePage {isRefund, pageNo, pageSize} 的 items；
 * 待缴费项点击去支付(pay_type 4)，支付成功(事件 55)后刷新
 */
public class WaitPayCenterNewList extends ListViewPullActivity {

	/**
	 * Holds the rows from all loaded pages; it is replaced by the array joinPage returns rather
	 * than changed in place.
	 */
	private JSONArray mItems = new JSONArray();
	private int mPageNo = 1;
	private int mLoadPage = 1;
	private boolean mIsRefund;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsRefund = getIntent().getBooleanExtra("isRefund", false);
		setTitleText(mIsRefund ? R.string.pay_refund_list : R.string.pay_wait_list);
		// mHandler is kept so onDestroy can unregister the same instance; returning true marks
		// every message as handled.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler(msg -> {
			if (msg.what == 55)
				mListView.startRefresh();
			return true;
		}));
		mListView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		EventManager.getInstance().removeHandlerListenner(mHandler);
		super.onDestroy();
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(WaitPayCenterNewList.this, android.R.layout.simple_list_item_2, null);
				JSONObject item = mItems.optJSONObject(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("name"));
				((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.money_sigh) + item.optString("money")
						+ "  " + Utils.getAlmostTime(item.optLong("createDate")));
				return convertView;
			}
		};
	}

	@Override
	public void OnRefreshListener() {
		load(1);
	}

	@Override
	public void OnRemoreListener() {
		load(mPageNo + 1);
	}

	private void load(int pageNo) {
		mLoadPage = pageNo;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("isRefund", mIsRefund ? "1" : "0");
		params.put("pageNo", pageNo);
		params.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayHomePage, params, this);
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one for the row the list places before the data; at position
		// 0, optJSONObject(-1) returns null and the click is ignored, the same as for refund
		// records.
		JSONObject item = mItems.optJSONObject(position - 1);
		if (item == null || mIsRefund)
			return;
		String payTools = item.optString("payTools");
		// Records whose payTools text contains the digit 9 open PayWebActivity; the rest go to
		// CommodityDetails, which parses the same string as pay_show.
		startActivity(new Intent(this, payTools.contains("9") ? PayWebActivity.class : CommodityDetails.class)
				.putExtra("orderNum", item.optString("orderNum")).putExtra("name", item.optString("name"))
				.putExtra("money", item.optDouble("money")).putExtra("type", item.optString("type"))
				.putExtra("pay_show", payTools).putExtra("pay_type", 4));
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		JSONArray items = joinPage(mListView, mItems, result, mLoadPage);
		if (items == null)
			return;
		mItems = items;
		mPageNo = mLoadPage;
		mListAdapter.notifyDataSetChanged();
	}
}
