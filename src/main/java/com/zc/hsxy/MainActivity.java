/*
 * Hosts the main tab screen, building four or five fragments depending on AppConfig.storeEnabled
 * and swapping the visible one whenever the TabBarView selection changes. An EventManager handler
 * refreshes the tabs, returns to the first tab or shows a login-failure notice. If PlatformApp.a
 * is true at creation, it clears it and shows a dialog leading to LoginActivity. Back opens an
 * exit confirmation that calls CartBadgeUpdater.release and MobclickAgent.onKillProcess before
 * ending the process.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priledor.LoginFailNotifier;
import com.model.CartBadgeUpdater;
import com.model.AppConfig;
import com.model.EventManager;
import com.model.RequestManager;
import com.model.UnreadHelper;
import com.umeng.analytics.MobclickAgent;
import com.util.TabBarView;
import com.zc.hsxy.store.SchoolifeFragment;

import java.util.ArrayList;

@SuppressLint("Recycle")
public class MainActivity extends FragmentActivity{
	private TypedArray selectedIcons;
	private TypedArray normalIcons;
	private String[] channelNames;
	public Fragment currentFragment;
	private Handler mainHandler;
	/**记录哪些Fragment被访问过**/
	private ArrayList<Integer> temp = new ArrayList<Integer>();
	private Fragment[] fragments;
	private TabBarView tabBar;
	private FragmentManager fragementManager;
	private FragmentTransaction ft;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(AppConfig.storeEnabled){
			channelNames = getResources().getStringArray(R.array.channel_name_five);
			normalIcons = getResources().obtainTypedArray(R.array.channel_icon_n_five);
			selectedIcons = getResources().obtainTypedArray(R.array.channel_icon_p_five);
		}else{
			channelNames = getResources().getStringArray(R.array.channel_name_four);
			normalIcons = getResources().obtainTypedArray(R.array.channel_icon_n_four);
			selectedIcons = getResources().obtainTypedArray(R.array.channel_icon_p_four);
		}
		fragementManager = getSupportFragmentManager();
		// The fragment slots follow the string array's length. A length of 4 fills indices 0 to 3,
		// and any other length is filled as five tabs, so that array needs at least five entries.
		fragments = new Fragment[channelNames.length];
		if(channelNames.length == 4){		
			fragments[0] = new MySchoolyardFragment();
			fragments[1] = new SchoolyardServiceFragment();
			fragments[2] = new MyClassmateFragment();
			fragments[3] = new MyCenterFragment();
		}else{
			fragments = new Fragment[channelNames.length];
			fragments[0] = new MySchoolyardFragment();
			fragments[1] = new SchoolifeFragment();
			fragments[2] = new SchoolyardServiceFragment();
			fragments[3] = new MyClassmateFragment();
			fragments[4] = new MyCenterFragment();
		}
		initTabBar();
		// A nonzero extra selects that tab index, while the default 0 keeps the first tab that
		// initTabBar already selected. For example, with five tabs an extra of 1 shows
		// SchoolifeFragment.
		if(getIntent().getIntExtra("StorePayFinishActivity", 0) != 0){
			tabBar.setSelection(getIntent().getIntExtra("StorePayFinishActivity", 0));
		}
		//==================接收Event===========================
		EventManager.getInstance().register(mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 9: {
					if (tabBar != null) {
						tabBar.refresh();
					}
					break;
				}
				case 25: {
					//==========回到首页==========
					if (tabBar != null) {
						tabBar.setSelection(0);
					}
					break;
				}
				case 24: {
					// The flag is set before anything is shown, so later 24 messages are ignored
					// until onResume clears it. An empty or null payload returns with the flag
					// still set.
					if (!((PlatformApp)getApplication()).b) {		
						((PlatformApp)getApplication()).b = true;		
						final Object[] objs = (Object[]) msg.obj;		
						if (objs==null || objs.length == 0) {		
							return;		
						}	
						// The first payload element must be a String, or this cast throws.
						LoginFailNotifier failNotifier = new LoginFailNotifier((String)objs[0]);	
						failNotifier.show(MainActivity.this);
					}			
					break;
				}	
				}
			}
		});
		//=========异地登录===================
		if (((PlatformApp) getApplication()).a) {
			((PlatformApp) getApplication()).a = false;
			try {
				// A failure here is only printed, so the dialog below still appears.
				CartBadgeUpdater.reset(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog cannot be cancelled, so the user must choose: confirm opens LoginActivity
			// with a slide-up transition, and cancel only closes it.
			new AlertDialog.Builder(MainActivity.this)
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.login_fail))
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(MainActivity.this,
											LoginActivity.class));
									overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel),
							null).show();
		}
	}

	private void initTabBar() {
		tabBar = (TabBarView)findViewById(R.id.layout_tabbar);
		tabBar.setAdapter(new TabBarView.TabAdapter() {
			
			@Override
			public int getCount() {
				return channelNames.length;
			}
			
			@Override
			public View getNormalView(int position, View view) {
				if(view == null){
					view = View.inflate(MainActivity.this, R.layout.channel_item, null);
				}
				view.findViewById(R.id.view_tab).setBackgroundDrawable(normalIcons.getDrawable(position));
				((TextView)view.findViewById(R.id.textview_tab)).setText(channelNames[position]);
				((TextView)view.findViewById(R.id.textview_tab)).setTextColor(Color.argb(255, 133, 133, 133));
				// Only the last tab (index 3 of four, 4 of five) can show the unread marker, and
				// only when the unread count is nonzero and the user is logged in. Every other
				// position hides the marker explicitly, because the view passed in may be reused.
				if(position == getCount() - 1){
					if(UnreadHelper.getUnreadCount(MainActivity.this) != 0 && RequestManager.getInstance().isLoggedIn()){
						view.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
					}
				}else {
					view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				}
				return view;
			}
			
			@Override
			public View getSelectedView(int position, View view) {
				if(view == null){
					view = View.inflate(MainActivity.this, R.layout.channel_item, null);
				}
				view.findViewById(R.id.view_tab).setBackgroundDrawable(selectedIcons.getDrawable(position));
				((TextView)view.findViewById(R.id.textview_tab)).setText(channelNames[position]);
				((TextView)view.findViewById(R.id.textview_tab)).setTextColor(getResources().getColor(R.color.color_main_tone));
				if(position == getCount() - 1){
					if(UnreadHelper.getUnreadCount(MainActivity.this) != 0 && RequestManager.getInstance().isLoggedIn()){
						view.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
					}
				}else {
					view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				}
				return view;
			}
		});
		tabBar.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				// commitAllowingStateLoss lets this commit run even after the activity state is
				// saved, accepting that the change may be lost on restore.
				currentFragment = fragments[position];
				ft = fragementManager.beginTransaction();
				ft.replace(R.id.layout_content, fragments[position]);
				// 将Fragment加入回退栈
				if (!temp.contains(position)) {
					temp.add(position);
					ft.addToBackStack(null);
				}
				ft.commitAllowingStateLoss();
			}
		});
		tabBar.setSelection(0);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only ACTION_DOWN of the back key opens the dialog and is consumed. Every other event,
		// including the back key's ACTION_UP, goes to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			showExitDialog();
			result = true;
		}else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	protected void showExitDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.confirm_exit)
		.setMessage(R.string.confirm_or_not)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					CartBadgeUpdater.release(MainActivity.this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MobclickAgent.onKillProcess(MainActivity.this);
				finish();
				System.exit(0);
			}
		})
		.show();
	}

	/**我的中心的点击事件，外部Fragment调用内部的Fragment不好用原生的方法，即Fragment.findViewById(viewId)，<p>
	 * * 因此只能用类似的方案，将事件分发，使发生在Fragment上的事件，实际上通过它的宿主Activity分发给自身*/
	public void onMycenterClick(View view){
		// Clicks declared in the layout reach the last fragment through this activity. Its index
		// follows the tab count: 3 for four tabs and 4 otherwise.
		if(channelNames.length == 4){
			if(fragments[3] != null){
				((MyCenterFragment)fragments[3]).onMycenterClick(view);
			}
		}else{
			if(fragments[4] != null){
				((MyCenterFragment)fragments[4]).onMycenterClick(view);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in onCreate so no further events reach this destroyed
		// activity.
		EventManager.getInstance().unregister(mainHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((PlatformApp)getApplication()).b = false;
		RequestManager.getInstance().onResume(this);
	}
}
