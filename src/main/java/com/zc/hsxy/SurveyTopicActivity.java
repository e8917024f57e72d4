/*
 * Adds a join button to the inherited detail screen once showItem has filled mItem. The button is
 * disabled when isDone reports participation, which means favoriteStatus "6". A click sends
 * FavoriteApply with status "6". A successful reply shows a toast, sends event mEvent with the
 * item id and closes the page. Subclasses change mEvent or isDone.
 */
package com.zc.hsxy;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;

import java.util.HashMap;

/**
 * 社团问卷（extra id, resouceType 3）：看主题后参与，FavoriteApply 记为已参与("6")，发事件 10 让列表改状态
 */
public class SurveyTopicActivity extends ActivityDetailsActivity {

	/** 参与后发的事件 */
	protected int mEvent = 10;

	/** 是否已参与 */
	protected boolean isDone() {
		return "6".equals(mItem.optString("favoriteStatus"));
	}

	@Override
	protected void showItem() {
		super.showItem();
		setTitleText(mItem.optString("name"));
		TextView join = (TextView) findViewById(R.id.btn_detail);
		join.setVisibility(View.VISIBLE);
		join.setText(isDone() ? R.string.topic_joined : R.string.topic_join);
		join.setEnabled(!isDone());
		join.setOnClickListener(v -> {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The resource type comes from the resouceType extra, with 3 when it is absent.
			params.put("resourceType", String.valueOf(getIntent().getIntExtra("resouceType", 3)));
			params.put("resourceIds", mItem.optString("id"));
			params.put("statuses", "6");
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, params, this);
		});
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		// Only a non-error FavoriteApply reply counts as joining; other tasks reaching this
		// callback fall through.
		if (type == TaskType.TaskOrMethod_FavoriteApply && result != null && !(result instanceof Error)) {
			Toast.makeText(this, R.string.topic_joined, Toast.LENGTH_SHORT).show();
			EventManager.getInstance().sendMessage(mEvent, mItem.optString("id"));
			finish();
		}
	}
}
