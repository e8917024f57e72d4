/*
 * Shows a menu with two application choices and starts the matching screen when one is tapped. The
 * title passed in by the caller is reused as this screen's title and handed on to the details
 * screen.
 */
package com.zc.hsxy.phaset.newcomers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;

public class NewComersApplyforActivity extends BaseActivity {
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_newcomers_applyfor);
		setTitleText(getIntent().getStringExtra("title"));
	}
	
	/**
	 * Only the two ids below start a screen, and any other clicked view does nothing. The details
	 * screen gets this screen's title and a type of 2, while the green channel screen gets no
	 * extras.
	 */
	public void onItemClick(View view){
		switch (view.getId()){
		case R.id.group_delay:
			Intent intent_delay = new Intent(this , NewComersApplyforDetailsActivity.class);
			intent_delay.putExtra("title", getIntent().getStringExtra("title"));
			intent_delay.putExtra("type", 2);
			startActivity(intent_delay);
			break;
		case R.id.group_greenchannel:
			Intent intent_greenchannel = new Intent(mContext , GreenChannelApplyActivity.class);
			mContext.startActivity(intent_greenchannel);
			break;
		}
	}
}
