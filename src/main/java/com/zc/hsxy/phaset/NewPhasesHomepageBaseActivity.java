/*
 * Runs a home screen with two fragments: a page list at index 0 and a personal page at index 1,
 * switched from a bottom tab bar whose tabs come from the "channels" array of homeData.
 * loadHomeData does nothing until homeData is set, and this class never sets it. Once it is set,
 * loadHomeData takes out channels and columns, shows fragment 0, builds the tab bar and hands the
 * data to the page list. onCreate registers two handlers, one with the badge notifier and one with
 * the event bus; they move the tab selection, refresh the bar or show a login-fail notice, and
 * onDestroy removes them. Releasing the back key asks whether to end the whole process.
 */
package com.zc.hsxy.phaset;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.LoginFailNotifier;
import com.model.CartBadgeNotifier;
import com.model.CartBadgeUpdater;
import com.model.EventBus;
import com.model.HomepageCallback;
import com.model.RequestManager;
import com.model.TaskType;
import com.model.UnreadHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.util.CommonUtils;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.channel.ChannelMapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPhasesHomepageBaseActivity extends FragmentActivity implements HomepageCallback{
	/**
	 * Both icon arrays are read at the tab's own index, so tab N uses entry N of each array.
	 */
	TypedArray selectedIcons; 
	TypedArray normalIcons;
	protected FragmentManager fragmentManager;
	protected FragmentTransaction fragmentTransaction;
	/**
	 * Index 0 is cast to FragmentPageList in loadHomeData and in the tab listener, so the order of
	 * the two entries must stay as onCreate sets it.
	 */
	protected Fragment[] fragments;
	protected Fragment currentFragment;
	protected JSONObject homeData;
	protected JSONArray channels;
	protected JSONArray columns;
	protected TabBarView tabBar;
	private Handler channelHandler;
	private Handler eventHandler;
	/**
	 * Holds the indices already put on the back stack, so each fragment adds at most one
	 * back-stack entry however often it is shown.
	 */
	private ArrayList<Integer> fragmentHistory=new ArrayList<Integer>();
	protected int selectedTab=0;
	protected ProgressDialog loadingDialog;
	protected static final int REQUEST_LOADING_DIALOG=1001;
	protected static final int REQUEST_SECOND_DIALOG=1002;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_homepage);
		// Push setup is wrapped in try/catch, so a failure here is only printed and onCreate goes
		// on. A device token is requested only when none is stored. On success it is saved, and a
		// failure callback is ignored.
		PushAgent.getInstance(this).onAppStart();
		try{
			if(CommonUtils.isEmpty(CartBadgeUpdater.getDeviceToken(this))){
				PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
					
					@Override
					public void onSuccess(String deviceToken) {
						try{
							CartBadgeUpdater.saveDeviceToken(NewPhasesHomepageBaseActivity.this, deviceToken);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(String arg0, String arg1) {
						
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs before the icon arrays and fragments are set up, so a pending login failure is
		// reported as soon as the screen opens.
		showLoginFailDialog();
		selectedIcons = getResources().obtainTypedArray(R.array.channel_p); 
		normalIcons = getResources().obtainTypedArray(R.array.channel_n); 
		
		fragmentManager = getSupportFragmentManager();
		fragments = new Fragment[2];
		fragments[0] = new FragmentPageList();
		fragments[1] = new FragmentPersonPage();
		/**
		 * 注册Handler
		 */
		CartBadgeNotifier.getInstance().addHandler(channelHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] args = (Object[]) msg.obj;
				if(args==null || args.length==0){
					return;
				}
				switch (msg.what) {
				case 0:
					if(tabBar==null){
						break;
					}
					switch (ChannelMapper.toChannelType((String)args[0])) {
					case ChannelType_1:
						tabBar.setSelectedItem(0, true);
						break;
					case ChannelType_2:
						tabBar.setSelectedItem(1, true);
						break;
					case ChannelType_3:
						tabBar.setSelectedItem(2, true);
						break;
					case ChannelType_4: 
						tabBar.setSelectedItem(3, true);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
			
		});
		
		
		
		//接收通用事件
		EventBus.getInstance().addHandler(eventHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 9:
					if(tabBar!=null){
					tabBar.refresh();
					}
					break;
				case 24:
					// The flag stays true once set, and onResume clears it.
					if (!((PlatformApp) getApplication()).dialogShowing) {
						((PlatformApp) getApplication()).dialogShowing = true;
						Object[] args=(Object[])msg.obj;
						if(args==null || args.length==0)
							return;
						new LoginFailNotifier((String)args[0]).show(NewPhasesHomepageBaseActivity.this);
					}
					break;
				case 25:
					if (tabBar!=null) {
						tabBar.setSelectedItem(0, false);
					}
					break;
				default:
					break;
				}
			}
			
		});
		
	}
	
	
	/**
	 * Replaces the content area with the chosen fragment; any index other than 0 or 1 throws.
	 * commitAllowingStateLoss lets this run even after the activity state has been saved.
	 */
	public void showFragment(int index){
		currentFragment=fragments[index];
		fragmentTransaction=fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.layout_content, fragments[index]);
		if(!fragmentHistory.contains(index)){
			fragmentHistory.add(index);
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	protected void loadHomeData(){
		
		if(homeData!=null){
			
			// A missing key keeps the earlier value. If channels was never set, getCount returns 0
			// and the bar has no tabs.
			if(homeData.has("channels")){
				channels=homeData.optJSONArray("channels");
			}
			
			if(homeData.has("columns")){
				columns=homeData.optJSONArray("columns");
			}
			
			showFragment(0);
			initTabBar();
			((FragmentPageList)fragments[0]).setData(homeData);
		}
	}
	
	protected void initTabBar(){

		tabBar=(TabBarView)findViewById(R.id.view_channel_tabbar);
		tabBar.setVisibility(View.VISIBLE);
		tabBar.setAdapter(new TabBarView.TabAdapter() {
			
			@Override
			public View getSelectedView(int index, View convertView) {

				if (convertView == null) {
					convertView = ViewGroup.inflate(NewPhasesHomepageBaseActivity.this,
							R.layout.itemcell_homepage_tabbottom, null);
				}
				
				convertView.findViewById(R.id.imageview)
				.setBackgroundDrawable(selectedIcons.getDrawable(index));

				convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				// The unread dot appears only on the last tab, and only when the unread count is
				// not zero and the user is logged in. getNormalView applies the same rule.
				if (index == (getCount()-1) 
						&& UnreadHelper.getUnreadCount(NewPhasesHomepageBaseActivity.this) != 0
						&& RequestManager.getInstance().isLoggedIn()) {
					convertView.findViewById(R.id.icon_unread).setVisibility(
							View.VISIBLE);
				}


				return convertView;
			}

			
			@Override
			public View getNormalView(int index, View convertView) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(NewPhasesHomepageBaseActivity.this,
							R.layout.itemcell_homepage_tabbottom, null);
				}
				convertView.findViewById(R.id.imageview)
				.setBackgroundDrawable(normalIcons.getDrawable(index));

				convertView.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				if (index == (getCount()-1) 
						&& UnreadHelper.getUnreadCount(NewPhasesHomepageBaseActivity.this) != 0
						&& RequestManager.getInstance().isLoggedIn()) {
					convertView.findViewById(R.id.icon_unread).setVisibility(
							View.VISIBLE);
				}

				return convertView;
			}

			
			@Override
			public int getCount() {
				// Returns 0 when channels is null or empty.
				return (channels!=null && channels.length()>0)?channels.length():0;
			}
			
		});
			
			tabBar.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(int position, boolean select) {
					// Only calls that pass false are handled. Choosing the last tab opens the
					// personal page, unless it is already showing. Any other tab returns to the
					// page list if needed, then selects the first column whose parentcode equals
					// the channel code, ignoring case. For example, code "a" with columns
					// [{parentcode:"b"},{parentcode:"A"}] selects column tab 1.
					if(select || channels==null || channels.length()==0)
						return;
					JSONObject json=channels.optJSONObject(position);
					if(json==null)
						return;
					
					if(position==(channels.length()-1) 
							&& !(currentFragment instanceof FragmentPersonPage)){
						showFragment(1);
					}else{
						if(currentFragment instanceof FragmentPersonPage){
							showFragment(0);
						}
						
						String code=json.optString("code");
						if(CommonUtils.isEmpty(code) || columns==null || columns.length()==0){
							return;
						}
						// 跳转到与该频道对应的栏目
						for(int i=0;i<columns.length();i++){
							JSONObject object=columns.optJSONObject(i);
							if(object!=null && object.has("parentcode")){
								if(object.optString("parentcode").equalsIgnoreCase(code)){
									((FragmentPageList)fragments[0]).selectTab(i);
									return;
								}
							}
						}
						
					}
					
				}
			});
			// Marks the first tab when the bar is built, passing false.
			tabBar.setSelectedItem(0, false);
	}
	
	/**
	 * Clears the app-wide loginFailed flag before showing anything, so the dialog appears once per
	 * failure. Stored login info is cleared, and a failure to clear it is only printed. The dialog
	 * cannot be dismissed with back. Confirm opens LoginActivity with a bottom slide animation,
	 * and cancel only closes the dialog.
	 */
	private void showLoginFailDialog() {
		/**
		 * 登录失败时提示重新登录
		 */
		if (((PlatformApp) getApplication()).loginFailed) {
			((PlatformApp) getApplication()).loginFailed = false;
			try{
				CartBadgeUpdater.clearLoginInfo(this);
			}catch(Exception e){
				e.printStackTrace();
			}
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.login_fail))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(NewPhasesHomepageBaseActivity.this,
											LoginActivity.class));
									overridePendingTransition(
											R.anim.push_bottom_in,
											R.anim.push_bottom_out);
								}
							}).setNegativeButton(R.string.cancel, null)
					.show();
		}
	}
	protected void confirmExit() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.confirm_or_not)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A failure in the exit update is printed and does not stop the exit.
							// The analytics agent is told the process is ending, then finish and
							// System.exit(0) end it.
							CartBadgeUpdater.updateOnExit(NewPhasesHomepageBaseActivity.this,null);
						}catch (Exception e){
							e.printStackTrace();
						}
						MobclickAgent.onKillProcess(NewPhasesHomepageBaseActivity.this);
						finish();
						System.exit(0);
					}
				}).show();
	}
	
	
	/**
	 * Back is consumed when the key is released, so the usual back handling never runs here and
	 * the fragment back stack is not popped by this key. The key-down event still goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			confirmExit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Called through showDialog and ignores the id, so every id gets the same progress dialog. Any
	 * loading dialog still showing is cancelled before a new one is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		return loadingDialog;
	}
	
	public void showLoadingDialog() {
		try{
			showDialog(REQUEST_LOADING_DIALOG);
			if(loadingDialog!=null){
				// The custom layout is set after showDialog because loadingDialog exists only once
				// onCreateDialog has run. Exceptions from showing the dialog are swallowed.
				loadingDialog.setContentView(R.layout.loading_custom);
			}
		}catch(Exception e){
		}
	}

	public void dismissLoadingDialog() {
		try{
			if (loadingDialog != null && loadingDialog.isShowing()) {
				// Uses cancel rather than dismiss, so a cancel listener, if one is set, runs as
				// well.
				loadingDialog.cancel();
			}
		}catch(Exception e){
		}
	}


	/**
	 * The three HomepageCallback methods are empty in this class.
	 */
	@Override
	public void onHomeLoaded(TaskType taskType) {
		
	}
	@Override
	public void onHomeResult(TaskType taskType, Object result, boolean success) {
		
	}


	@Override
	public void onHomeFailed(TaskType taskType) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the next login-fail notice show again, as MainActivity does.
		((PlatformApp) getApplication()).dialogShowing = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both handlers from the shared notifier and event bus, so they receive no
		// messages after the activity is destroyed.
		CartBadgeNotifier.getInstance().removeHandler(channelHandler);
		EventBus.getInstance().removeHandler(eventHandler);
	}
}
