/*
 * Lists the positions carried in the struct_entity extra, asks for confirmation when one is
 * tapped, and submits a UserApply request with that position's id. The confirmation dialog and
 * then loading dialog 1001 open before the request. taskFinished closes the loading dialog and
 * then either shows the error message or, for a non-null result, reports success and closes the
 * screen.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.entity.CommunityStructEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社团职位申请（extra struct_entity 可申请的职位）：选一个职位，确认后用 UserApply {structureId} 提交
 */
public class CommunityApplyPositionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.text_zwsq);
		// The extra must be present and hold a CommunityStructEntity. Each map in its structures
		// list supplies "name" for the row text and "id" for the request.
		final List<Map<String, Object>> structures = ((CommunityStructEntity) getIntent().getSerializableExtra("struct_entity")).getStructures();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (Map<String, Object> s : structures)
			adapter.add(String.valueOf(s.get("name")));
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(this)
				.setMessage(adapter.getItem(position)).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.commit, (dialog, which) -> {
					Object structureId = structures.get(position).get("id");
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Gson 把数字读成 double
					params.put("structureId", structureId instanceof Double ? String.valueOf(((Double) structureId).longValue()) : structureId);
					showDialogCustom(1001);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
				}).show());
		mMainLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		// A null result shows nothing and keeps the screen open, so the user can apply again.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else if (result != null) {
			Toast.makeText(this, R.string.identify_commit_succeed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
