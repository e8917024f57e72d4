/*
 * A vote screen that works like the survey, sends event 15 and counts as voted if the extra says
 * 6.
 */
package com.zc.hsxy;

import android.os.Bundle;

/**
 * 社团投票（extra id, favoriteStatus 6=已投, resouceType 3）：同问卷，投票后发事件 15
 */
public class VoteActivity extends SurveyTopicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The event is set before super.onCreate so it is ready before any click can happen.
		mEvent = 15;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean isDone() {
		return getIntent().getIntExtra("favoriteStatus", 0) == 6 || super.isDone();
	}
}
