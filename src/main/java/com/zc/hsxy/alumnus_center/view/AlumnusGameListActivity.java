/*
 * Shows a fixed list read from the bundled asset alumnus_list.json, using its "items" array, and
 * opens a row's targetUrl in WebViewActivity when it is tapped. loadData runs before getListView,
 * so the adapter gets the parsed array. If reading or parsing fails, the field keeps its empty
 * JSONArray and the list shows no rows.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.alumnus_center.adapter.AlumnusHomeAdapter;

import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusGameListActivity extends BaseActivity {

	private JSONArray mInfoItemList = new JSONArray();
	Context mContext ;
	 AlumnusHomeAdapter mListAdapter ;
	 ListView mListView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alumnus_game_list);
		this.setTitleText(R.string.alumnus_center_game_list_title) ;
		mContext = this ;
		
		loadData();
		getListView() ;
	}
	
	private void getListView(){
		mListView = (ListView) findViewById(R.id.list_view);
		mListAdapter = new AlumnusHomeAdapter(mContext) ;
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mInfoItemList == null || mInfoItemList.length() == 0)
					return;
				// The position is used as the index directly, because this list has no header
				// rows.
				JSONObject jo = mInfoItemList.optJSONObject(position);
				if (jo != null) {
					String targetUrl = jo.optString("targetUrl");
					// optString returns an empty string rather than null for a missing key, so a
					// row without targetUrl still starts WebViewActivity, with an empty url.
					if (targetUrl != null) {
						Intent intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("url", targetUrl);
						startActivity(intent);
					}
				}

			}
		});
		mListAdapter.setData(mInfoItemList) ;
	}
	
	
	
	private void loadData() {
		try {
			JSONObject jsonObject = (JSONObject) Utils
					.getLocalJsonFile(new InputStreamReader(getAssets().open("alumnus_list.json"), "UTF-8"));
			// getJSONArray throws when "items" is missing, and the catch below then leaves the
			// empty array in place.
			mInfoItemList = jsonObject.getJSONArray("items");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
