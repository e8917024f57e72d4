/*
 * Loads one community by the id extra with CommunityListCommunities, then fills the title, image,
 * member count and description from the first item of the reply. onCommunityClick is bound from
 * the layout and opens either the organisation structure screen or the activities list, forwarding
 * the same id under comm_id or id.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团详情（extra id）：介绍、人数，进入社团活动和组织架构
 */
public class CommunitydetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_details);
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommunityListCommunities, params, this);
	}

	public void onCommunityClick(View v) {
		Intent intent;
		// Any view other than the organise button goes to the activities list.
		if (v.getId() == R.id.tv_btn_organize) {
			intent = new Intent(this, CommunityOrganizStructeActivity.class);
			intent.putExtra("comm_id", getIntent().getStringExtra("id"));
		} else {
			intent = new Intent(this, CommunityActivitiesListActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
		}
		startActivity(intent);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// replyItems from the base class gives the reply's item array or null. With no array or no
		// first object, the screen keeps its layout defaults and the title stays unset.
		JSONArray items = replyItems(result);
		JSONObject item = items == null ? null : items.optJSONObject(0);
		if (item == null)
			return;
		setTitleText(item.optString("name"));
		// applicants is read with optInt, so a missing field shows 0 members.
		ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView) findViewById(R.id.img_community),
				ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) findViewById(R.id.tv_community_count)).setText(getString(R.string.community_members, item.optInt("applicants")));
		((TextView) findViewById(R.id.tv_community_desc)).setText(item.optString("description"));
	}
}
