/*
 * Lists the years from the comma-separated previous_year extra and returns the tapped one as the
 * currentYear result. currentYear is a static the list adapter also sees; it starts as the
 * current_year extra and is overwritten on selection, just before the screen finishes.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zc.hsxy.adapter.CommQueryPriviousAdapter;

/**
 * 往届查询（extra current_year, previous_year = "2023,2022"）：选中一届回传 currentYear
 */
public class CommunityQueryPreviousActivity extends BaseActivity {

	/** 当前选中的届，列表据此打勾 */
	public static String currentYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.community_query_previous);
		currentYear = getIntent().getStringExtra("current_year");
		String previous = getIntent().getStringExtra("previous_year");
		// Without previous_year the list is empty; "2023,2022" gives two rows at positions 0 and
		// 1.
		final String[] years = previous == null ? new String[0] : previous.split(",");
		ListView listView = new ListView(this);
		listView.setAdapter(new CommQueryPriviousAdapter(this, years));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			currentYear = years[position];
			setResult(RESULT_OK, new Intent().putExtra("currentYear", currentYear));
			finish();
		});
		mMainLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}
}
