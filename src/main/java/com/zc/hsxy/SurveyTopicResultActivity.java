/*
 * Always reports done, so the join button reads as joined and stays disabled.
 */
package com.zc.hsxy;

/**
 * 已参与的社团问卷（extra id）：显示主题，标为已参与
 */
public class SurveyTopicResultActivity extends SurveyTopicActivity {

	@Override
	protected boolean isDone() {
		return true;
	}
}
