/*
 * Runs the personal tab: showUser fills in the nickname and round avatar from the cached user
 * object on every resume and on every received action. onPersonPageClick maps four entry views to
 * the activities they open.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.MyFavoriteActivity;
import com.zc.hsxy.MyMessageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SettingActivity;

import org.json.JSONObject;

/**
 * "我的"栏目：当前用户 + 我的资料、消息、收藏、设置入口（布局onClick经FrameActivity转到onPersonPageClick）
 */
public class FragmentPersonPage extends com.zc.hsxy.BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_person_page);
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	/**
	 * Any action triggers a reload, and the action value is not checked.
	 */
	@Override
	protected void onReceive(String action) {
		showUser();
	}

	private void showUser() {
		// With no user object, both the name and the image path get empty values, so stale ones
		// are not left on screen.
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		if (mMainLayout == null)
			return;
		((TextView) mMainLayout.findViewById(R.id.tv_person_name)).setText(user == null ? "" : user.optString("nickName"));
		ImageLoader.getInstance().displayImage(user == null ? "" : user.optString("headImage"),
				(ImageView) mMainLayout.findViewById(R.id.img_person_head), ImageLoaderConfigs.displayImageOptionsRound);
	}

	public void onPersonPageClick(View v) {
		Class<?> c = null;
		switch (v.getId()) {
		case R.id.group_person_head:
			c = MyAccountActivity.class;
			break;
		case R.id.group_person_message:
			c = MyMessageActivity.class;
			break;
		case R.id.group_person_favorite:
			c = MyFavoriteActivity.class;
			break;
		case R.id.group_person_setting:
			c = SettingActivity.class;
			break;
		}
		// Clicks on any other view leave c null, and nothing starts.
		if (c != null)
			startActivity(new Intent(mActivity, c));
	}
}
