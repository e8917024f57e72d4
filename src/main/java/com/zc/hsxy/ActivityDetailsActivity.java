/*
 * Shows one activity's details, fetched by the id passed in the intent. onCreate shows a loading
 * dialog and starts the ActivityListActivities task with that id. taskFinished gets the reply, and
 * replyItems closes the dialog and extracts the items. The first item is kept in mItem and
 * rendered by showItem, which subclasses may override.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社团活动详情（extra id）：ActivityListActivities {id} 取活动，显示地点、时间、报名人数和介绍
 */
public class ActivityDetailsActivity extends BaseActivity {

	protected JSONObject mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rest_detail);
		setTitleText(R.string.activity_detail_title);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		// Page 1 of size 1, since only the first matching entry is used.
		params.put("pageNo", 1);
		params.put("pageSize", 1);
		// showDialogCustom ignores its id, so any value shows the same dialog.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityListActivities, params, this);
	}

	/** 显示活动，子类在此加按钮 */
	protected void showItem() {
		((TextView) findViewById(R.id.tv_detail_title)).setText(mItem.optString("name"));
		((TextView) findViewById(R.id.tv_detail_info)).setText(getString(R.string.activitydetails_addresstime, mItem.optString("address"),
				Utils.getTimeQuantum(this, mItem.optLong("startTime", 0), mItem.optLong("endTime", 0))) + "\n"
				+ getString(R.string.activitylist_personcount, mItem.optString("applicants", "0"), mItem.optString("maxNumber", "0")));
		((TextView) findViewById(R.id.tv_detail_content)).setText(mItem.optString("description"));
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		// replyItems runs for every task type, so the dialog closes and errors are toasted before
		// the type check.
		super.taskFinished(type, result, success);
		JSONArray items = replyItems(result);
		// A missing or empty items array leaves the screen unfilled; optJSONObject returns null
		// instead of throwing.
		if (type == TaskType.TaskOrMethod_ActivityListActivities && items != null && items.optJSONObject(0) != null) {
			mItem = items.optJSONObject(0);
			showItem();
		}
	}
}
