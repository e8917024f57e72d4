/*
 * Lists second-hand goods (nativeCode 1), lost items (2) or recruit posts (3). Refresh loads page
 * 1. Load-more asks for the page after the last one that loaded. taskFinished either replaces the
 * items or appends to them. Clicking a row opens the matching detail screen. The publish action
 * requires a login, opens the release screen, and refreshes the list when that screen returns
 * RESULT_OK. Subclasses can preset mNativeCode and override createAdapter, initNavibar and
 * showItems.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手闲置/失物招领列表（extra nativeCode 1 二手 2 寻物，默认 1）：SecondHandSerach 分页，点击看详情，右上角发布
 */
public class SecondHandandLostActivity extends BaseActivity {

	protected PullToRefreshListView mListView;
	protected BaseAdapter mAdapter;
	protected JSONArray mItems = new JSONArray();
	protected int mNativeCode;
	/**
	 * The last page that loaded successfully. It changes only in taskFinished, after a reply that
	 * is not an error.
	 */
	private int mPageNo = 1;
	/**
	 * The page of the request in flight. It is kept apart from mPageNo so that a failed load-more
	 * leaves mPageNo unchanged. Example: mPageNo is 2 and load(3) returns an Error, so the next
	 * load-more asks for page 3 again.
	 */
	private int mLoadPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulltolistview);
		// 0 means no subclass set a code before calling super.onCreate, so the intent extra is
		// read, with 1 when it is absent.
		if (mNativeCode == 0)
			mNativeCode = getIntent().getIntExtra("nativeCode", 1);
		mListView = (PullToRefreshListView) findViewById(R.id.puulto_listview);
		mListView.setAdapter(mAdapter = createAdapter());
		mListView.setOnRefreshListener(() -> load(1));
		mListView.setOnRemoreListener(() -> load(mPageNo + 1));
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			// 列表自带一个刷新头
			JSONObject item = mItems.optJSONObject(position - 1);
			// optJSONObject returns null for index -1 (the header row) or past the end, so those
			// clicks do nothing. Recruit rows pass "id"; the others pass "goodsid" together with
			// the code.
			if (item != null)
				startActivity(mNativeCode == 3 ? new Intent(this, PublishRecruitDetailsActivity.class).putExtra("id", item.optString("id"))
						: new Intent(this, SecondHandandLostDetailsActivity.class).putExtra("goodsid", item.optString("id")).putExtra("nativeCode", mNativeCode));
		});
		initNavibar();
		mListView.startRefresh();
	}

	protected void initNavibar() {
		setTitleText(mNativeCode == 2 ? R.string.lost_found : R.string.secondary_market);
		setRightText(right -> {
			right.setText(R.string.publish);
			right.setOnClickListener(v -> {
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(this);
					return;
				}
				startActivityForResult(new Intent(this, GoodsReleaseActivity.class).putExtra("type", mNativeCode), 1);
			});
		});
	}

	protected BaseAdapter createAdapter() {
		return new ContentAdapter() {
			@Override
			public int getCount() {
				return mItems.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(SecondHandandLostActivity.this).inflate(R.layout.fm_secend_handand_lost_item, null);
					// The edit control is hidden only when a row is first inflated, because
					// recycled rows keep the setting.
					convertView.findViewById(R.id.secend_handend_lost_item_edit).setVisibility(View.GONE);
				}
				JSONObject item = mItems.optJSONObject(position);
				JSONArray images = item.optJSONArray("images");
				// The row shows the first image's path, or an empty path when the item has no
				// images.
				ImageLoader.getInstance().displayImage(images != null && images.length() > 0 ? images.optJSONObject(0).optString("path") : "",
						(ImageView) convertView.findViewById(R.id.secend_handend_lost_item_image), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.secend_handend_lost_item_title)).setText(item.optString("name"));
				((TextView) convertView.findViewById(R.id.secend_handend_lost_item_price)).setText(item.optString("price"));
				// Visibility is set on every bind because a recycled row may come from a different
				// state.
				convertView.findViewById(R.id.textView3).setVisibility(mNativeCode == 1 ? View.VISIBLE : View.GONE);
				((TextView) convertView.findViewById(R.id.secend_handend_lost_item_viewnum)).setText(item.optInt("pageView") + getString(R.string.second_hand_search_tv_person));
				((TextView) convertView.findViewById(R.id.secend_handend_lost_item_date)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				((TextView) convertView.findViewById(R.id.secend_handend_lost_item_content)).setText(item.optString("content"));
				// The marker is set for every row, not only when status is 1, so recycled rows do
				// not keep a stale marker.
				convertView.findViewById(R.id.secend_handend_lost_item_s).setVisibility(item.optInt("status") == 1 ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
	}

	protected void showItems() {
		mAdapter.notifyDataSetChanged();
	}

	private void load(int pageNo) {
		mLoadPage = pageNo;
		// Code 3 requests resourceType "21" with an empty code filter. Other codes request "17"
		// with the code as text; for example, code 2 gives "17" and "2". The page size is 20.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandSerach, DataLoader.getInstance().getSecondHandSearch("", pageNo, 20,
				mNativeCode == 3 ? "21" : "17", mNativeCode == 3 ? "" : String.valueOf(mNativeCode)), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK triggers a refresh, whatever the request code.
		if (resultCode == RESULT_OK)
			mListView.startRefresh();
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// The refresh or load-more state ends before the error check, so the indicator stops on
		// failure too.
		mListView.complete();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// 回复与搜索相同：items[0].items
		JSONArray arr = result instanceof JSONObject ? ((JSONObject) result).optJSONArray("items") : null;
		JSONObject group = arr == null ? null : arr.optJSONObject(0);
		// A missing items array, group or inner array becomes an empty page, so a malformed reply
		// still clears or keeps the list instead of throwing.
		JSONArray page = group == null || group.optJSONArray("items") == null ? new JSONArray() : group.optJSONArray("items");
		// Page 1 replaces the list; later pages are appended through joinJSONArray.
		mItems = mLoadPage == 1 ? page : DataLoader.getInstance().joinJSONArray(mItems, page);
		mPageNo = mLoadPage;
		// Load-more stays on only after a full page of 20 arrives. Example: 13 items turn it off.
		mListView.setRemoreable(page.length() >= 20);
		// A hook that subclasses can override.
		showItems();
	}
}
