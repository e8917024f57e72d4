/*
 * Hosts four child fragments behind a tab bar and swaps them into layout_schoolmate_content as
 * tabs are selected. onCreate builds the fragments once and marks three of them as embedded with
 * setIsUnlinkage(true) before any is shown. initTabbar then binds the tab titles from a string
 * array and selects the first tab. Tab switches go through the activity's support fragment
 * manager, and mIdList records which tab positions are already on the back stack.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.TaskType;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.FragmentSchoolmateHomepage;
import com.zc.hsxy.phaset.SchoolmateCommunityFragment;
import com.zc.hsxy.phaset.TabBarView;

import java.util.ArrayList;

/*
* 
* @describe：校友 
*/
public class FragmentSchoolmate extends BaseFragment {
	TabBarView mTabBarView;
	/**
	 * Tab titles from R.array.unlinkage_schoolmate. getCount uses their length, so the array must
	 * not be longer than mFragment, or selecting an extra tab would index past it.
	 */
	String[] mTabNames;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	Fragment[] mFragment;
	Fragment mCurrentFragment;
	/**
	 * Tab positions already added to the back stack.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_unlinkage_schoolmate);
		
		mTabNames = getResources().getStringArray(R.array.unlinkage_schoolmate);
		
		// Uses the activity's fragment manager rather than a child manager, so the swapped
		// fragments belong to the host activity.
		mFragmentManager = ((FragmentActivity)mActivity).getSupportFragmentManager();
		
		// Slot order matches tab order. The flags are set right after construction because
		// FragmentSchoolFellow reads its flag in onCreate, which runs only once the fragment is
		// shown.
		mFragment = new Fragment[4];
		//班级
		mFragment[0] = new FragmentSchoolmateHomepage();
		//兴趣
		mFragment[1] = new MyClassmateHobbyGroupFragment();
		//社团
		mFragment[2] = new SchoolmateCommunityFragment();
		//校友
		mFragment[3] = new FragmentSchoolFellow();
		((FragmentSchoolmateHomepage)mFragment[0]).setIsUnlinkage(true);
		((MyClassmateHobbyGroupFragment)mFragment[1]).setIsUnlinkage(true);
		((FragmentSchoolFellow)mFragment[3]).setIsUnlinkage(true);
		
		initTabbar();
	} 
	
	private void initTabbar(){
		mTabBarView = (TabBarView) mMainLayout.findViewById(R.id.view_schoolmate_tabbar);
		mTabBarView.setVisibility(View.VISIBLE);
		// Both views use the same cell layout: the selected tab has white text and a visible
		// underline, and the others have semi-transparent white text and no underline.
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public View getSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = ViewGroup
							.inflate(mActivity,
									R.layout.itemcell_unlinkage_schoolmate_tabbar,
									null);
				}
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.tv_name))
						.setTextColor(Color.parseColor("#ffffff"));
				
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);

				return convertView;
			}

			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = ViewGroup
							.inflate(mActivity,
									R.layout.itemcell_unlinkage_schoolmate_tabbar,
									null);
				}
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText(mTabNames[position]);
				((TextView) convertView.findViewById(R.id.tv_name))
						.setTextColor(Color.parseColor("#80FFFFFF"));
				
				convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
				
				return convertView;
			}

			@Override
			public int getCount() {
				return mTabNames.length;
			}

		}); 
		
		//切换后
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			@Override
			public void onItemSelected(int position, boolean oldSelect) {
				// Reselecting the current tab does nothing.
				if(oldSelect)
					return;
				mCurrentFragment = mFragment[position];
				
				mFragmentTransaction = mFragmentManager.beginTransaction();
				// replace removes whatever fragment is in the container before adding the chosen
				// one.
				mFragmentTransaction.replace(R.id.layout_schoolmate_content, mFragment[position]);
				
				
				// Only the first visit to each tab goes on the back stack, so there is at most one
				// entry per tab; later visits to that tab replace the content without adding one.
				if(!mIdList.contains(position)){
					mIdList.add(position);
					//添加回退
					mFragmentTransaction.addToBackStack(null);
				}
				
				// commitAllowingStateLoss lets the switch go through even after the activity has
				// saved its state, though such a change may not be restored.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		
		//默认选中首页
		mTabBarView.selectItem(0, false);
	}

	/**
	 * Only forwards to the base class; this container sends no requests of its own.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean notifyUI) {
		super.taskFinished(taskType, result, notifyUI);
	}
}
