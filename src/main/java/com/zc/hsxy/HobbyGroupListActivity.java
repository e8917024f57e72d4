/*
 * Sets the title from the group JSON in the data extra and hosts a HobbyGroupListFragment inside a
 * layout_content frame. The group id is copied into this activity's intent before the fragment is
 * added, so the id is already there when the fragment starts.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣小组帖子（extra data 小组 JSON 或 id）：放一个 HobbyGroupListFragment，标题为小组名
 */
public class HobbyGroupListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 列表按 extra id 取数据
		String data = getIntent().getStringExtra("data");
		if (data != null) {
			try {
				JSONObject group = new JSONObject(data);
				setTitleText(group.optString("name"));
				// An id extra that was already given wins over the one in the JSON. Malformed JSON
				// is only logged, leaving the title and id untouched.
				if (getIntent().getStringExtra("id") == null)
					getIntent().putExtra("id", group.optString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.layout_content);
		mMainLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, new HobbyGroupListFragment()).commitAllowingStateLoss();
	}

	public void setTopTitle(String title) {
		setTitleText(title);
	}
}
