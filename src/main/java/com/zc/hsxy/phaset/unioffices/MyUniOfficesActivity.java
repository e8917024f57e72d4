/*
 * Hosts two tabs of approval lists, each a MyUniOfficesFragment showing the list type passed to
 * its setType. onCreate reads the tab titles, creates fragments for indices 0 and 1 with types 1
 * and 2, then wires the tab bar. Selecting a tab replaces the content area with the fragment at
 * that index, and selectItem(0) at the end of setup shows the first tab. Both the back key and the
 * back button finish the activity.
 */
package com.zc.hsxy.phaset.unioffices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.model.TaskType;
import com.util.TabBarView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;

public class MyUniOfficesActivity extends BaseActivity{

	TabBarView mTabBarView;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	/**
	 * Tab indices already shown once, so each tab adds to the back stack only on its first
	 * selection.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();
	String[] mTabNames;
	/**
	 * Indexed by tab position, matching mTabNames; onCreate fills indices 0 and 1.
	 */
	MyUniOfficesFragment[] mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myunioffices);

		setTitleText(R.string.myunioffices_title);
		mTabNames = getResources().getStringArray(R.array.myunioffices);	

		mFragmentManager = getSupportFragmentManager();
		mFragment = new MyUniOfficesFragment[mTabNames.length];
		mFragment[0] = new MyUniOfficesFragment();
		mFragment[1] = new MyUniOfficesFragment();

		mFragment[0].setType(1);
		mFragment[1].setType(2);

		initTabBarView();
	}

	@Override
	public void onBackClick(View v) {
		finish();
	}

	private void initTabBarView(){
		mTabBarView = (TabBarView) this.findViewById(R.id.tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter(){

			@Override
			public View getSeletedView(int index, View convertView) {	
				// Selected tabs use the main tone color and show the underline; the unselected
				// variant below uses a fixed gray and hides the underline.
				if (convertView == null) {
					convertView = View.inflate(MyUniOfficesActivity.this,
							R.layout.itemcell_myunioffices, null);
				}
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[index]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.color_main_tone));
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				return convertView;
			}

			@Override
			public View getNOSeletedView(int index, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(MyUniOfficesActivity.this,
							R.layout.itemcell_myunioffices, null);
				}
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[index]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#797979"));
				convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
				return convertView;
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
				mFragmentTransaction.replace(R.id.layout_content, mFragment[index]);

				// Only the first selection of an index goes on the back stack; for example picking
				// 0, then 1, then 0 again adds two entries, not three.
				if (!mIdList.contains(Integer.valueOf(index))) {
					mIdList.add(Integer.valueOf(index));
					mFragmentTransaction.addToBackStack(null);
				}
				// Commits even after the activity state has been saved, where a plain commit would
				// throw.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});

		mTabBarView.selectItem(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key up before the framework sees it, so the back key never pops the
		// fragment back stack; it closes the activity directly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void taskFinished(TaskType handle, Object result, boolean BackStage) {
		super.taskFinished(handle, result, BackStage);
	}
}
