/*
 * Shows a pull-to-refresh list of reservation entries loaded by one DataLoader task, and opens an
 * order screen or a goods detail screen for a tapped row. Creating the activity starts a refresh,
 * which requests the goods-list task. taskFinished stores the whole response in mDataObj and its
 * "items" array in mDataList. The adapter reads that array for each row's count, color, name and
 * icon, and item clicks read the same array, so rows only act once a response has arrived.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnrolReservationActivity extends ListViewPullActivity {
	
	/**
	 * Full response of the last successful load, kept so the detail screen can receive its
	 * "goodsType" array.
	 */
	JSONObject mDataObj;
	/**
	 * Rows read by the adapter and by clicks; null until a response with an "items" key arrives.
	 */
	JSONArray mDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("title"));
		// Load-more is switched off because the whole list comes from one request.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}
	
	@Override
	public void OnRefreshListener() {
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListTypeGoods, null, this);
	}
	
	@Override
	public void OnRemoreListener() {}
	
	@Override
	public void getHeaderView() {}
	
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// A null array and an empty array both give zero rows.
				return mDataList != null && mDataList.length() > 0 ? mDataList.length() : 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(EnrolReservationActivity.this, R.layout.itemcell_newphase_enrol_reservation, null);
					// Rows get a fixed height of 85 dp, converted to pixels for the device
					// density.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(EnrolReservationActivity.this, 85.0F)));
				}
				JSONObject obj = mDataList.optJSONObject(position);
				if (obj != null) {
					try {
						// parseColor throws on an empty or malformed "color". The row then gets
						// a transparent background.
						convertView.setBackgroundColor(Color.parseColor(obj.optString("color")));
					} catch (Exception e) {
						convertView.setBackgroundColor(Color.TRANSPARENT);
					}
					((TextView) convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
					// The row icon is picked from the entry's "typeCode" through DefineHandler.
					convertView.findViewById(R.id.view_icon).setBackgroundResource(DefineHandler.getEnrolReservationType(obj.optString("typeCode")));
				}
				return convertView;
			}
		};
	}
	
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if (mDataList == null || mDataList.length() == 0) return;
		// position is offset by one for the list header
		JSONObject obj = mDataList.optJSONObject(position - 1);
		if (obj == null || !obj.has("typeCode")) return;
		String code = obj.optString("typeCode");
		if (Utils.isTextEmpty(code)) return;
		Intent intent;
		// An entry whose typeCode is "order", in any case, opens the order screen and requires
		// login; any other code opens the goods detail screen.
		if (code.equalsIgnoreCase("order")) {
			if (!DataLoader.getInstance().isLogin()) {
				UIHelper.presentLoginActivity(this);
				return;
			}
			intent = new Intent(this, StoreOrderActivity.class);
		} else {
			intent = new Intent(this, StoreDetailActivity.class);
			// The entry's "id" is sent as "nativeCode", with 0 when the key is absent.
			intent.putExtra("nativeCode", obj.optInt("id", 0));
			intent.putExtra("storeGoods", 1);
			// If the response has no "goodsType" array, the call throws and the "Data" extra is
			// simply left out.
			try {
				intent.putExtra("Data", mDataObj.optJSONArray("goodsType").toString());
			} catch (Exception e) {}
		}
		startActivity(intent);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object data, boolean isUpdate) {
		super.taskFinished(taskType, data, isUpdate);
		// The pull indicator and loading dialog are closed before any result check, so they also
		// end when the load fails.
		if (mListView != null) mListView.complete();
		removeDialogCustom();
		if (data == null) return;
		// Failures arrive as an Exception, an Error or a plain message string; each is shown as a
		// toast and leaves the current list unchanged.
		if (data instanceof Exception) {
			Toast.makeText(this, ((Exception) data).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (data instanceof Error) {
			Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (data instanceof String) {
			Toast.makeText(this, (String) data, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GoodsListTypeGoods:
			if (data instanceof JSONObject) {
				mDataObj = (JSONObject) data;
				// A response without "items" replaces mDataObj but keeps the previous rows.
				if (mDataObj.has("items")) mDataList = mDataObj.optJSONArray("items");
			}
			if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
