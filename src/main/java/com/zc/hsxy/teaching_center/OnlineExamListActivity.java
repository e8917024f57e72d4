/*
 * Shows the online exam list as tabs, one per name in the online_exam string array, each backed by
 * a FragmentOnlineExamList set to type 1 or 2. The tab bar adapter draws selected and unselected
 * tab cells, and selecting a tab swaps that tab's fragment into the content area, while Back
 * closes the screen directly.
 */
package com.zc.hsxy.teaching_center;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.util.TabBarView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.fragments.FragmentOnlineExamList;

import java.util.ArrayList;

//在线考试
public class OnlineExamListActivity extends BaseActivity {

	TabBarView mTabBarView;
	/**
	 * Sized to the number of tab names, but only indices 0 and 1 are created, so the string array
	 * must hold at least two names.
	 */
	FragmentOnlineExamList mFragment[];
	String mTabNames[];
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	/**
	 * Tab indices already selected once, so each tab adds at most one back-stack entry.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_donation_records);
		setTitleText(R.string.online_exam_list_title);
		mTabNames = getResources().getStringArray(R.array.online_exam);
		mFragmentManager = getSupportFragmentManager();
		mFragment = new FragmentOnlineExamList[mTabNames.length];
		mFragment[0] = new FragmentOnlineExamList();
		mFragment[1] = new FragmentOnlineExamList();
		mFragment[0].setType(1);
		mFragment[1].setType(2);

		initTabBarView();
	}

	private void initTabBarView() {
		// 初始化Tabbar
		mTabBarView = (TabBarView) findViewById(R.id.tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			// A selected tab gets main-tone text with its underline shown; the unselected variant
			// below uses grey text and hides the line. Both reuse the passed view when one is
			// given.
			@Override
			public View getSeletedView(int i, View v) {
				if (v == null) {
					v = View.inflate(OnlineExamListActivity.this,
							R.layout.itemcell_myunioffices, null);
				}
				((TextView) v.findViewById(R.id.tv_tab))
						.setText(mTabNames[i]);
				((TextView) v.findViewById(R.id.tv_tab))
						.setTextColor(getResources().getColor(
								R.color.color_main_tone));
				v.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				return v;
			}

			@Override
			public View getNOSeletedView(int i, View v) {
				if (v == null) {
					v = View.inflate(OnlineExamListActivity.this,
							R.layout.itemcell_myunioffices, null);
				}
				((TextView) v.findViewById(R.id.tv_tab))
						.setText(mTabNames[i]);
				((TextView) v.findViewById(R.id.tv_tab)).setTextColor(Color
						.parseColor("#797979"));
				v.findViewById(R.id.view_line).setVisibility(View.GONE);
				return v;
			}

			@Override
			public int getCount() {
				return mTabNames.length;
			}
		});

		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int index) {
				mFragmentTransaction = mFragmentManager.beginTransaction();
				// The same fragment instance from mFragment is reused each time its tab is chosen,
				// replacing whatever is in layout_content.
				mFragmentTransaction.replace(R.id.layout_content,
						mFragment[index]);

				// Only the first selection of each index is put on the back stack, so switching
				// back and forth does not grow it.
				if (!mIdList.contains(index)) {
					mIdList.add(index);
					mFragmentTransaction.addToBackStack(null);
				}

				// commitAllowingStateLoss lets the switch go through even after the activity state
				// has been saved, in which case that change may not be restored.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		// Starts on the first tab.
		mTabBarView.selectItem(0);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	
		// Back is handled on key release and finishes the activity outright, so back-stack entries
		// added by tab switches are never popped by Back; other keys get the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			
			finish();
			
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
