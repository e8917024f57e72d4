/*
 * Shows today's special goods in a pull-to-refresh list. Each refresh starts a DataLoader task,
 * and taskFinished swaps in the response's "items" array and redraws the adapter. Each row shows a
 * goods name, image and price, with the second price struck through when the two differ; tapping a
 * row opens the goods details by id. The activity registers itself with the application on create
 * and unregisters on destroy.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日特价界面
 */
public class StoreTodaySpecialActivity extends BaseActivity {

	/**
	 * Null until the first successful result, so getCount returns 0 and no rows are drawn before
	 * then.
	 */
	private JSONArray goodsList;

	private PullToRefreshListView listView;

	private ContentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((PlatformApp) getApplication()).addActivityStore(this);

		setContentView(R.layout.store_todayspecial);

		setTitleText(R.string.today_special);
		initList();
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.pullToListView_today_special);
		listView.setAdapter(adapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return goodsList != null ? goodsList.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are recycled, so each branch below sets the visibility and text again
					// to avoid keeping another item's values.
					convertView = LayoutInflater.from(StoreTodaySpecialActivity.this).inflate(R.layout.store_special_item, null);
				}

				// Each list entry wraps the product under "goods".
				JSONObject json = goodsList.optJSONObject(position).optJSONObject("goods");

				((TextView) convertView.findViewById(R.id.tv_details)).setText(json.optString("name"));

				// With price 9.9 and money 12 the row shows 9.90 with 12.00 struck through; when
				// both match only money is shown.
				if (json.optDouble("price", 0) != json.optDouble("money", 0)) {
					convertView.findViewById(R.id.tv_mark_price).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.tv_prices)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(json.optDouble("price") ));

					// 打上中划线
					((TextView) convertView.findViewById(R.id.tv_mark_price)).setText(getResources().getString(R.string.money_sigh) +new DecimalFormat("0.00").format(json.optDouble("money")) );
					((TextView) convertView.findViewById(R.id.tv_mark_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					convertView.findViewById(R.id.tv_mark_price).setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.tv_prices)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(json.optDouble("money")));
				}
				
				ImageLoader.getInstance().displayImage(json.optString("image"), (ImageView) convertView.findViewById(R.id.good_image), ImageLoaderConfigs.displayImageOptionsBg);

				return convertView;
			}
		});
		
		// 设置listview的 item 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// 列表头部占用第一个位置
				JSONObject json = goodsList.optJSONObject(position - 1);
				Intent moreDetails = new Intent(StoreTodaySpecialActivity.this, StoreGoodsMoreDetailsActivity.class);
				// The goods id is handed over under the key "shopId".
				moreDetails.putExtra("shopId", json.optJSONObject("goods").optString("id"));
				startActivity(moreDetails);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 加载热门推荐列表数据
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HotRecommendlistGoods, null, StoreTodaySpecialActivity.this);
			}
		});
		// Starts a refresh on opening, so the first load needs no pull from the user.
		listView.startRefresh();
	}

	@Override
	public void taskFinished(TaskType reqType, Object ret, boolean fromJHCache) {
		super.taskFinished(reqType, ret, fromJHCache);

		if (listView != null) {
			// Ends the refresh animation for every result, including errors.
			listView.complete();
		}

		if (ret != null) {

			if (ret instanceof Error) {
				Toast.makeText(this, ((Error) ret).getMessage(), Toast.LENGTH_SHORT).show();
			}

			switch (reqType) {
			case TaskOrMethod_HotRecommendlistGoods:
				// An Error result also reaches this switch, but fails the JSONObject check, so the
				// list already shown stays in place.
				if (ret instanceof JSONObject && ((JSONObject) ret).has("items")) {
					goodsList = ((JSONObject) ret).optJSONArray("items");

					// An empty "items" array replaces the list too, and clears the rows shown.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((PlatformApp) getApplication()).removeActivityStore(this);
	}
}
