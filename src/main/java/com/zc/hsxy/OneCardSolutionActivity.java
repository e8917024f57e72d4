/*
 * Shows card records in a FragmentRefreshListView, but only after the user has agreed to the card
 * protocol. The agreement flag is looked up by user id. Without it, the protocol screen opens with
 * Configs.Protocol_Onecard and this screen closes before any layout is built.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.fragment.FragmentRefreshListView;

/**
 * 一卡通记录（extra code 可选）：未同意一卡通服务协议时先去协议页(113)，同意后由协议页再打开这里
 */
public class OneCardSolutionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SharedPreferenceHandler.getPublishProtocolOneCard(this, DataLoader.getInstance().getUsetInfoKey("id"))) {
			startActivity(new Intent(this, PublishProtocolActivity.class).putExtra("protocol", Configs.Protocol_Onecard));
			finish();
			return;
		}
		setTitleText(R.string.one_card_title);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.layout_content);
		mMainLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		FragmentRefreshListView list = new FragmentRefreshListView();
		// A missing code extra passes 0 to the fragment.
		list.setCode(getIntent().getIntExtra("code", 0));
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, list).commitAllowingStateLoss();
	}
}
