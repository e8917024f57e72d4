/*
 * Reuses the second-hand detail screen for a recruit post.
 */
package com.zc.hsxy;

import android.os.Bundle;

/**
 * 招聘详情（extra id）：SecondHandSerach 按 id 查招聘(resourceType 21)
 */
public class PublishRecruitDetailsActivity extends SecondHandandLostDetailsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mResourceType and mId are set before super.onCreate because the parent sends its query
		// there. A non-null mId also makes the parent skip its own title.
		mResourceType = "21";
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		setTitleText(R.string.recruit_detail_title);
	}
}
