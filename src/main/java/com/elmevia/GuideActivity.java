/*
 * Startup guide screen whose onCreate calls the superclass and then sets activity_guide as the
 * content view, with no further setup.
 */
package com.elmevia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.zc.hsxy.R;

//启动引导页
public class GuideActivity extends FragmentActivity {
	ViewPager viewPager;
	Button next_btn;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}
}
