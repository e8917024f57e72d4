/*
 * Registers each module screen with ActivityList from creation to destruction, so the whole set
 * can be closed together.
 */
package com.ixlevia.micropattern.moduleutil.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixlevia.micropattern.moduleutil.application.ActivityList;

/**
 * 模块界面基类：登记到 ActivityList，以便统一关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate, and removed before super.onDestroy, so the list holds only
		// live activities.
		ActivityList.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityList.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
