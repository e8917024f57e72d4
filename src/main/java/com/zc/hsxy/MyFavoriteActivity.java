/*
 * Shows the user's favorites as tabs, each backed by a lazily built MyFavoriteFragment, with an
 * edit mode that shows a bottom bar and tells every created fragment to switch mode. Each tab
 * index owns an id map in mIdListMap that is handed to its fragment. On delete, the current tab's
 * map keys are joined into a comma list and sent through DataLoader, and taskFinished refreshes
 * that tab's fragment. onCreate must fill mTabNames and the maps before initTabBarView runs.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.TabBarView;

import java.util.HashMap;
import java.util.Iterator;

public class MyFavoriteActivity extends BaseActivity{
	private TabBarView mTabBarView;
	private String[] mTabNames;		//默认底部导航
	private Fragment[] mFragments;
	private FragmentManager mFragmentManager = null;
	private FragmentTransaction mFragmentTransaction = null;
	/**
	 * True while in edit mode; new fragments receive it when built, and existing ones on each
	 * toggle.
	 */
	private boolean mIsCompile = false;
	/**
	 * Starts at -1 so that selecting tab 0 differs from it and builds the first fragment.
	 */
	private int mCurrentTab = -1;
	/**
	 * Keyed by tab index, filled for 0 to length-1 in onCreate; OnDeleteClick reads the same entry
	 * that setIdList gave the fragment.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, HashMap<String, String>> mIdListMap = new HashMap<Integer, HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_myfavorite);
		setTitleText(R.string.mycenter_cell5);
		mMainLayout.findViewById(R.id.ico_postedit).setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.textview).setVisibility(View.VISIBLE);
		// The chosen array's length fixes how many fragments and id maps exist.
		if(Configs.IsShowStoreChannel)
			mTabNames = getResources().getStringArray(R.array.myfavorite_addstore);
		else
			mTabNames = getResources().getStringArray(R.array.myfavorite);
		mFragmentManager = getSupportFragmentManager();
		mFragments = new Fragment[mTabNames.length];
		for(int i=0; i<mTabNames.length; i++){
			mIdListMap.put(i, new HashMap<String, String>());
		}
		
		initTabBarView();
	}
	
	public void onPostEditClick(View v){
		// Fragments not yet created skip this loop and pick up the mode when their tab is first
		// selected.
		mIsCompile = !mIsCompile;
		((TextView)mMainLayout.findViewById(R.id.textview)).setText(mIsCompile?getResources().getString(R.string.done):getResources().getString(R.string.edit));
		mMainLayout.findViewById(R.id.buttom).setVisibility(mIsCompile?View.VISIBLE:View.GONE);
		for(int i=0; i<mTabNames.length; i++){
			if(mFragments[i]!=null)
				((MyFavoriteFragment)mFragments[i]).notifyChange(mIsCompile);
		}
	}
	
	//初始化底部导航
	private void initTabBarView() {
		mTabBarView = (TabBarView) mMainLayout.findViewById(R.id.layout_tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

					@Override
					public View getSeletedView(int position, View view) {
						if (view == null) {
							view = View.inflate(MyFavoriteActivity.this,R.layout.tabbar_cell_myclassmate, null);
						}
						// Selected cells show the underline and main tone text; unselected cells
						// hide it and use gray.
						view.findViewById(R.id.line).setVisibility(View.VISIBLE);
						((TextView)view.findViewById(R.id.textview)).setText(mTabNames[position]);
						((TextView)view.findViewById(R.id.textview)).setTextColor(getResources().getColor(R.color.color_main_tone));
						return view;
					}

					@Override
					public View getNOSeletedView(int position, View view) {
						if (view == null) {
							view = View.inflate(MyFavoriteActivity.this,R.layout.tabbar_cell_myclassmate, null);
						}
						view.findViewById(R.id.line).setVisibility(View.GONE);
						((TextView)view.findViewById(R.id.textview)).setText(mTabNames[position]);
						((TextView)view.findViewById(R.id.textview)).setTextColor(Color.argb(255, 127, 127, 127));
						return view;
					}

					@Override
					public int getCount() {
						return mTabNames.length;
					}
				});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {

			@Override
			public void onItemSelected(int index) {
				// Reselecting the current tab does nothing.
				if(mCurrentTab!=index){
					mCurrentTab = index;
					// Each tab's fragment is built once and kept, so returning to a tab reuses its
					// instance and id map.
					if(mFragments[mCurrentTab]==null){
						mFragments[mCurrentTab] = new MyFavoriteFragment();
						((MyFavoriteFragment)mFragments[mCurrentTab]).setType(mCurrentTab);
						((MyFavoriteFragment)mFragments[mCurrentTab]).setIdList(mIdListMap.get(mCurrentTab));
						((MyFavoriteFragment)mFragments[mCurrentTab]).setIsCompile(mIsCompile);
					}
					mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.layout_group, mFragments[index]);
					mFragmentTransaction.addToBackStack(null);
					// Allows the replace even after state has been saved, at the risk of it being
					// lost on restore.
					mFragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
		mTabBarView.selectItem(0);
	}
	
	public void OnDeleteClick(View v){
		HashMap<String, String> mCurrentIdList = mIdListMap.get(mCurrentTab);
		// Nothing is sent when no ids are held for the current tab.
		if(mCurrentIdList==null||mCurrentIdList.size()==0)return;
		String ids = "";
		String statuses = "";
		String sType = "";
		// map the current tab to the server's resource type
		switch(mCurrentTab){
		case 0:{
			sType = "4";
			break;}
		case 1:{
			sType = "3";
			break;}
		case 2:{
			sType = "2";
			break;}
		case 3:{
			sType = "9";
			break;}
		case 4:{
			sType = "8";
			break;}
		case 5:{
			sType = "16";
			break;}
		case 6:{
			sType = "15";
			break;}
		}
		// Keys {"12","7"} give ids "12,7" or "7,12", depending on HashMap order, and statuses
		// "1,1".
		Iterator<String> iterator = mCurrentIdList.keySet().iterator();
		while(iterator.hasNext()){
			ids += iterator.next() + ",";
			statuses += "1,";
		}
		// Trims the trailing comma left by the loop.
		if(ids.contains(","))ids = ids.substring(0, ids.length()-1);
		if(statuses.contains(","))statuses = statuses.substring(0, statuses.length()-1);
		
		// The dialog stays up until taskFinished removes it.
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("resourceType", sType);
		map.put("resourceIds", ids);
		map.put("statuses", statuses);
		TaskType taskType = TaskType.TaskOrMethod_FavoriteApply;
		// Tabs 5 and 6 go to the mall task; a tab outside 0 to 6 leaves sType empty and uses the
		// general task.
		if(sType.equals("16")||sType.equals("15")){
			taskType = TaskType.TaskOrMethod_FavoriteMallApply;
		}
		DataLoader.getInstance().startTaskForResult(taskType, map, this);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on release finishes the activity outright, without popping the fragment back stack
		// that onItemSelected builds.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object object, boolean isSucess) {
		super.taskFinished(taskType, object, isSucess);
		removeDialogCustom();
		// The dialog is dismissed first so that every outcome, including a null result or an Error
		// toast, clears it.
		if(object == null)
			return;
		
		if(object instanceof Error){
			Toast.makeText(MyFavoriteActivity.this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch(taskType){
		case TaskOrMethod_FavoriteApply:
		case TaskOrMethod_FavoriteMallApply:{
			// Only the visible tab's fragment reloads after a delete call.
			if(mFragments[mCurrentTab]!=null)
				((MyFavoriteFragment)mFragments[mCurrentTab]).refreshCurrentPage();
			break;}
		}
	}
}
