/*
 * Loads the user's contacts with contactsList into a plain list. A tap sends one MessageSendMsg to
 * that contact, carrying the title, resourceType and resourceId extras. Both requests return to
 * taskFinished, which tells them apart by task type: a send reply shows success and closes the
 * screen, while the contacts reply fills the adapter. mContacts holds the JSON rows in the same
 * order as the adapter's nickname strings, so one list position indexes both.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享给应用内好友（extra title, resourceType, resourceId）：contactsList 列出联系人，点选后用 MessageSendMsg 发给他
 */
public class ContactListActivity extends BaseActivity {

	/**
	 * Starts as an empty array so length() and lookups work before the first reply.
	 */
	private JSONArray mContacts = new JSONArray();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.share_to_friend);
		ListView listView = new ListView(this);
		listView.setAdapter(mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			String title = getIntent().getStringExtra("title");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toResource", "1");
			params.put("toId", mContacts.optJSONObject(position).optString("id"));
			params.put("type", "1");
			// A missing title extra becomes an empty string in the shared text.
			params.put("content", getString(R.string.share_content, title == null ? "" : title));
			params.put("resourceType", getIntent().getStringExtra("resourceType"));
			params.put("resourceId", getIntent().getStringExtra("resourceId"));
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
		});
		mMainLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_contactsList, null, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a JSONObject reply is handled; null or other result types are ignored.
		if (!(result instanceof JSONObject))
			return;
		if (type == TaskType.TaskOrMethod_MessageSendMsg) {
			Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		JSONArray data = ((JSONObject) result).optJSONArray("data");
		// Rows are appended to the adapter, not replaced; contactsList is requested only in
		// onCreate, so this runs once per screen.
		mContacts = data == null ? new JSONArray() : data;
		for (int i = 0; i < mContacts.length(); i++)
			mAdapter.add(mContacts.optJSONObject(i).optString("nickname"));
	}
}
