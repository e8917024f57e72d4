/*
 * Hosts the main tabbed screen: setupTabBarData turns the parallel Configs tab arrays into
 * TabBarItem entries and matching fragments, and setupTabBar hands them to a TabBarView whose
 * selection listener swaps the chosen fragment into layout_content. Each non-silent tab change
 * increments the count for the tab being left in columnClickObj. On confirmed exit those counts
 * are added to the saved ones, a 5-second timer started in onCreate uploads the saved counts, and
 * taskFinished clears them after a JSON reply. The last tab needs a login, and EventBus messages
 * of type 2 move the selection to the first or last tab.
 */
package com.elmevia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.qrcode.QRcodeCaptureActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.util.Utils;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset.FragmentPersonPage;
import com.zc.hsxy.phaset.TabBarView;
import com.zc.hsxy.phaset_unlinkage.FragmentHomepage;
import com.zc.hsxy.phaset_unlinkage.FragmentSchoolmate;
import com.zc.hsxy.phaset_unlinkage.NewLifeFragment;
import com.zc.hsxy.phaset_unlinkage.model.TabBarItem;
import com.zc.hsxy.view.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends FragmentActivity implements TaskListener {
	/**
	 * Same order as tabBarItems; an entry stays null when its tab code is not one of channel_1 to
	 * channel_5, or when no tab codes exist.
	 */
	protected Fragment[] mFragment;
	protected FragmentManager mFragmentManager;
	protected FragmentTransaction mFragmentTransaction;
	protected Fragment mCurrentFragment;
	TabBarView mTabBarView;
	// 当前显示的tab
	int mCurrentTab = 0;
	/**
	 * Index of the tab chosen by the latest non-silent selection; when the selection moves, this
	 * tab is the one whose click count goes up.
	 */
	int mLastTab = 0;
	Handler mHandler;
	ProgressDialog mProgressDialog;
	JSONObject obj;
	/**
	 * Per-tab-code counts for this session, created on the first counted tab change with every
	 * code set to 0.
	 */
	private JSONObject columnClickObj;
	private FrameLayout mTobBarLayout;
	private ArrayList<TabBarItem> tabBarItems = new ArrayList<TabBarItem>();
	/**
	 * Tab positions whose transaction has already been added to the back stack, so each position
	 * is added at most once.
	 */
	private ArrayList<Integer> mIdList = new ArrayList<Integer>();
	private Context mContext;

	@Override
	protected void onResume() {
		// The flag is cleared before pushApplication runs, so the call happens once for each time
		// the flag is set.
		if (SharedPreferenceHandler.isOffLinePush(this)) {
			SharedPreferenceHandler.saveIsOffLinePush(FrameActivity.this,
					false);
			DataLoader.getInstance().pushApplication(this);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the upload timer so onFinish cannot run against a destroyed activity.
		mCountDownTimer.cancel();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content view must be set before group_topbar is looked up, and mTobBarLayout must be set
		// before setupTabBar, whose selection listener uses it.
		super.onCreate(savedInstanceState);
		mContext = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(
				R.color.color_main_tone));
		setContentView(R.layout.activity_newphase_homepage);
		mTobBarLayout = (FrameLayout) findViewById(R.id.group_topbar);
		PushAgent.getInstance(this).onAppStart();
		checkPushId();
		initLoginStatu();
		setupTabBarData();
		// Registration comes after tab setup; Event also returns early while mTabBarView is still
		// null.
		EventBus.getDefault().register(this);
		mCountDownTimer.start();
		if (!Utils.IsNotificationEnabled(mContext)) {
			// The reminder dialog is considered only while notifications are disabled.
			setPushTime();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMessage message) {
		// Type 2 carries a Boolean login state: true selects tab 0, false selects the last tab;
		// messages without an extra are ignored.
		if (message.getType() == 2) {
			// 更新登陆状态
			if (mTabBarView == null) {
				return;
			}
			if (message.getExt() == null) {
				return;
			}
			boolean status = (boolean) message.getExt();
			int position = status ? 0 : tabBarItems.size() - 1;
			mTabBarView.selectItem(position, false);
		}
	}

	/**
	 * 采集栏目点击，信息
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long l) {
		}

		@Override
		public void onFinish() {
			// Reads counts saved by earlier exits rather than this session's columnClickObj; when
			// nothing is saved, no upload is started.
			String str = SharedPreferenceHandler.getColumnClickObj(FrameActivity.this);
			if (Utils.isTextEmptyNull(str)) {
				return;
			}
			HashMap<String, Object> params = new HashMap<>();
			params.put("data", str);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_AppmenubarColumnOneClick, params,
					FrameActivity.this);
		}
	};

	private void setupTabBarData() {
		// The name and both icon arrays are indexed by channel position 0 to 4, so each needs at
		// least five entries.
		String[] channel_names_unlinkage = getResources().getStringArray(
				R.array.channel_name_unlinkage);
		int[] channel_icons_unlinkage = new int[] {
				R.drawable.tab_home_nor,
				R.drawable.ico_xiaoyuan,
				R.drawable.tab_life_nor,
				R.drawable.tab_cm_nor,
				R.drawable.tab_me_nor };
		int[] channel_icons_unlinkage_pre = new int[] {
				R.drawable.tab_home_pre,
				R.drawable.tab_school_pre,
				R.drawable.tab_life_pre,
				R.drawable.tab_cm_pre,
				R.drawable.tab_me_pre };

		mFragmentManager = getSupportFragmentManager();

		// With no tab codes, the bar is set up over an empty item list and mFragment stays null.
		if (null == Configs.mTabCode || Configs.mTabCode.length <= 0) {
			setupTabBar();
			return;
		}

		mFragment = new Fragment[Configs.mTabCode.length];
		for (int i = 0, len = Configs.mTabCode.length; i < len; i++) {
			TabBarItem tabBarItem = new TabBarItem();
			String tag = Configs.mTabCode[i];
			// 未知栏目为 -1
			int position = -1;
			// Maps the code to a channel position, for example "channel_3" to 2; any other code
			// keeps -1.
			switch (tag) {
				case "channel_1":
					position = 0;
					break;
				case "channel_2":
					position = 1;
					break;
				case "channel_3":
					position = 2;
					break;
				case "channel_4":
					position = 3;
					break;
				case "channel_5":
					position = 4;
					break;
			}
			switch (position) {
				case 0:
					tabBarItem.setChannelType(TabBarItem.ChannelType_Homepage);
					mFragment[i] = new FragmentHomepage();
					break;
				case 1:
					tabBarItem.setChannelType(TabBarItem.ChannelType_Hall);
					mFragment[i] = new FragmentHall();
					break;
				case 2:
					tabBarItem.setChannelType(TabBarItem.ChannelType_Life);
					mFragment[i] = new NewLifeFragment();
					// Showing the life channel also sets the store-channel switch for the rest of
					// the app.
					Configs.IsShowStoreChannel = true;

					break;
				case 3:
					tabBarItem.setChannelType(TabBarItem.ChannelType_Schoolmate);
					mFragment[i] = new FragmentSchoolmate();
					break;
				case 4:
					tabBarItem.setChannelType(TabBarItem.ChannelType_PersonPage);
					mFragment[i] = new FragmentPersonPage();
					break;
				default:
					// 未知栏目使用首页的标题与图标
					position = 0;
					break;
			}
			// mTabImgs, mTabImgsSeleted and mTabNames are read at the same index i, so each needs
			// at least as many entries as mTabCode.
			tabBarItem.setIcon_url(Configs.mTabImgs[i]);
			tabBarItem.setHighlight_icon_url(Configs.mTabImgsSeleted[i]);
			tabBarItem.setOnline_title(Configs.mTabNames[i]);
			tabBarItem.setTitle(channel_names_unlinkage[position]);
			tabBarItem.setIcon_resourcesId(channel_icons_unlinkage[position]);
			tabBarItem
					.setHighlight_icon_resourcesId(channel_icons_unlinkage_pre[position]);
			ImageLoader.getInstance().displayImage(Configs.mTabImgsSeleted[i]);
			ImageLoader.getInstance().displayImage(Configs.mTabImgs[i]);
			tabBarItems.add(tabBarItem);
		}
		setupTabBar();
	}

	/**
	 * 设置获取PushTime
	 */
	private void setPushTime() {
		// A stored time of 0 means the reminder was never answered, so the dialog is shown at
		// once.
		if (SharedPreferenceHandler.getOpenPushTime(mContext) == 0) {
			showSettingDialog();
		} else {
			long saveTime = SharedPreferenceHandler.getOpenPushTime(mContext);
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(saveTime);
			int dayOfYear = mCalendar.get(Calendar.DAY_OF_YEAR);
			// Moves the saved time forward seven days; Calendar is lenient, so day 362 plus 7
			// rolls into the next year instead of failing. Saved on day 100, the dialog shows
			// again only after the same time on day 107.
			mCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear + 7);
			if (Calendar.getInstance().getTimeInMillis() > mCalendar.getTimeInMillis()) {
				showSettingDialog();
			}
		}
	}

	/**
	 * 设置Dialog
	 */
	private void showSettingDialog() {
		AlertDialog openDilaog = new AlertDialog(FrameActivity.this);
		openDilaog.setMessage("用户由于没有开放通知推送的权限，无法正常接收信息");
		openDilaog.setConfimStr("前往设置");
		openDilaog.setCancelStr("取消");
		openDilaog.setListener(new AlertDialog.onClickListener() {
			@Override
			public void confirmClick(AlertDialog dialog) {
				// Both buttons store the remind time, which restarts the seven-day wait in
				// setPushTime.
				Utils.SaveOpenPushRemindTime(mContext);
				dialog.dismiss();
				Utils.TurnToSetting(mContext);
			}

			@Override
			public void cancelClick(AlertDialog dialog) {
				Utils.SaveOpenPushRemindTime(mContext);
				dialog.dismiss();
			}
		});
		openDilaog.show();
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Only the translucent-status bit is set or cleared; other window flags are kept.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 设置底部栏目栏
	 */
	protected void setupTabBar() {
		// 获取设置
		try {
			String setting = SharedPreferenceHandler.getSetting(this);
			// If the setting is missing or not valid JSON, the error is logged and obj keeps its
			// earlier value.
			obj = new JSONObject(setting);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTabBarView = (TabBarView) findViewById(R.id.view_channel_tabbar);
		mTabBarView.setVisibility(View.VISIBLE);

		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public int getCount() {
				return tabBarItems.size();
			}

			@Override
			public View getSeletedView(int position, View convertView) {
				// Views are reused, so every part (text, icon, colour, badge) is set again on each
				// call.
				if (convertView == null) {
					convertView = ViewGroup.inflate(FrameActivity.this,
							R.layout.channel_item, null);
				}

				ImageView view_tab = (ImageView) convertView
						.findViewById(R.id.view_tab);
				TextView textview_tab = (TextView) convertView
						.findViewById(R.id.textview_tab);

				TabBarItem tabBarItem = tabBarItems.get(position);

				// The server title wins whenever it is non-empty. The local name is the fallback.
				textview_tab.setText(!Utils.isTextEmpty(tabBarItem.getOnline_title()) ? tabBarItem.getOnline_title() : tabBarItem.getTitle());
				ImageLoader.getInstance().displayImage(tabBarItem.getHighlight_icon_url(), view_tab, tabBarItem.getHighlight_icon_resourcesId());
				textview_tab.setTextColor(getResources().getColor(
						R.color.color_main_tone));

				// 隐藏未读数声明
				convertView.findViewById(R.id.icon_unread).setVisibility(
						View.GONE);

				// The unread badge appears only on the last tab, and only when logged in with a
				// non-zero unread count.
				if (position == getCount() - 1
						&& DefineHandler.getAllUnreadCount(FrameActivity.this) != 0
						&& DataLoader.getInstance().isLogin())

				{
					convertView.findViewById(R.id.icon_unread).setVisibility(
							View.VISIBLE);
				}
				return convertView;
			}

			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(FrameActivity.this,
							R.layout.channel_item, null);
				}

				ImageView view_tab = (ImageView) convertView
						.findViewById(R.id.view_tab);
				TextView textview_tab = (TextView) convertView
						.findViewById(R.id.textview_tab);

				TabBarItem tabBarItem = tabBarItems.get(position);

				textview_tab.setText(!Utils.isTextEmpty(tabBarItem.getOnline_title()) ? tabBarItem.getOnline_title() : tabBarItem.getTitle());
				ImageLoader.getInstance().displayImage(tabBarItem.getIcon_url(), view_tab, tabBarItem.getIcon_resourcesId());
				// Unselected tabs use the plain icon and a grey title instead of the highlight
				// icon and the main tone.
				textview_tab.setTextColor(Color.parseColor("#868686"));

				convertView.findViewById(R.id.icon_unread).setVisibility(
						View.GONE);
				if (position == getCount() - 1
						&& DefineHandler.getAllUnreadCount(FrameActivity.this) != 0
						&& DataLoader.getInstance().isLogin()) {
					convertView.findViewById(R.id.icon_unread).setVisibility(
							View.VISIBLE);
				}

				return convertView;
			}
		});

		mTabBarView.setOnItemSelectedBeforeListeners(new TabBarView.onItemSelectedBeforeListeners() {
			@Override
			public boolean onItemSelectedBefore(int position) {
				// For the last tab while logged out, the login screen is opened and true is
				// returned; every other case returns false.
				if (position == (tabBarItems.size() - 1)
						&& !DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(FrameActivity.this);
					return true;
				}
				return false;
			}
		});

		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			@Override
			public void onItemSelected(int position, boolean isSilent) {
				TabBarItem tabBarItem = tabBarItems.get(position);
				// The top bar shows only for the home and hall channels; within it, hall shows the
				// campus title and all others show the logo.
				if (tabBarItem.getChannelType() == TabBarItem.ChannelType_Homepage || tabBarItem.getChannelType() == TabBarItem.ChannelType_Hall) {
					mTobBarLayout.setVisibility(View.VISIBLE);
				} else {
					mTobBarLayout.setVisibility(View.GONE);
				}
				if (tabBarItem.getChannelType() == TabBarItem.ChannelType_Hall) {
					findViewById(R.id.campus_title).setVisibility(View.VISIBLE);
					findViewById(R.id.view_logo).setVisibility(View.GONE);
				} else {
					findViewById(R.id.campus_title).setVisibility(View.GONE);
					findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
				}

				// Silent selections change only the header views; they are not counted and do not
				// move mLastTab or the content.
				if (isSilent) {
					return;
				}
				try {
					// Counts the tab being left: on tab 0, choosing tab 2 raises the count for
					// Configs.mTabCode[0] from 0 to 1, and mLastTab becomes 2.
					if (mLastTab != position) {
						if (columnClickObj == null) {
							columnClickObj = new JSONObject();
							for (int i = 0; i < Configs.mTabCode.length; i ++) {
								columnClickObj.putOpt(Configs.mTabCode[i], 0);
							}
						}
						int count = columnClickObj.optInt(Configs.mTabCode[mLastTab], 0);
						count ++;
						columnClickObj.putOpt(Configs.mTabCode[mLastTab], count);
					}
					mLastTab = position;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 未知栏目没有页面
				if (mFragment[position] == null) {
					return;
				}
				mCurrentTab = position;
				mCurrentFragment = mFragment[position];
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.layout_content,
						mFragment[position]);
				// Only the first visit to a position adds its transaction to the back stack; later
				// visits just replace the content.
				if (!mIdList.contains(position)) {
					mIdList.add(position);
					mFragmentTransaction.addToBackStack(null);
				}
				// Allowing state loss lets the commit run even if selection happens after the
				// activity state was saved.
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		mTabBarView.selectItem(0, false);

		mTobBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 跳到登录界面
	 */
	private void initLoginStatu() {
		// Runs only when the application marked a failed login; the flag is reset at once so the
		// dialog shows a single time.
		if (!((PlatformApp) getApplication()).isLoginFailed) {
			return;
		}
		((PlatformApp) getApplication()).isLoginFailed = false;
		try {
			// All stored preferences are wiped before the user is offered the login screen.
			SharedPreferenceHandler.removeAllSharedPreference(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(getResources().getString(R.string.login_fail));
		dialog.setConfimStr(getResources().getString(R.string.confirm));
		dialog.setCancelStr("取消");
		dialog.setListener(new AlertDialog.onClickListener() {
			@Override
			public void confirmClick(AlertDialog dialog) {
				UIHelper.presentLoginActivity(FrameActivity.this);
			}

			@Override
			public void cancelClick(AlertDialog dialog) {
			}
		});
		dialog.show();
	}

	/**
	 * 注册推送消息
	 */
	private void checkPushId() {
		try {
			String id = SharedPreferenceHandler.getUmengRegistrar(this);
			// Registration is asked for only when no token is stored; on success the token is
			// saved, and failures are ignored.
			if (Utils.isTextEmpty(id)) {
				PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
					@Override
					public void onSuccess(String token) {
						try {
							SharedPreferenceHandler.saveUmengRegistrar(
									FrameActivity.this, token);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String code, String msg) {

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------依赖于具体UI的操作-------------------------------------------------------------

	public void onUnLinkageTabBarClick(View v) {
		switch (v.getId()) {
			case R.id.group_unlinkage_qr:
				startActivity(new Intent(this, QRcodeCaptureActivity.class));
				break;
			case R.id.group_unlinkage_search:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.view_logo:
				Intent intent = new Intent(this, WebViewActivity.class);
				// The logo opens a web page whose address is the "operate" setting value.
				intent.putExtra("url", DataLoader.getInstance().getSettingKey("operate"));
				startActivity(intent);
				break;
		}
	}

	public void onSchoolMateClick(View v) {

	}

	public void onPersonPageClick(View v) {
		for (int i = 0; i < tabBarItems.size(); i ++) {
			TabBarItem tabBarItem = tabBarItems.get(i);
			// Forwards the click to the first person-page tab; the cast holds because only that
			// channel type gets a FragmentPersonPage.
			if (tabBarItem.getChannelType() == TabBarItem.ChannelType_PersonPage) {
				FragmentPersonPage page = (FragmentPersonPage) mFragment[i];
				page.onPersonPageClick(v);
				break;
			}
		}
	}

	protected void showExitAlertDialog() {
		AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(getResources().getString(R.string.confirm_or_not));
		dialog.setConfimStr(getResources().getString(R.string.confirm));
		dialog.setCancelStr(getResources().getString(R.string.cancel));
		dialog.setListener(new AlertDialog.onClickListener() {
			@Override
			public void confirmClick(AlertDialog dialog) {
				try {
					if (columnClickObj != null) {
						// Counts not uploaded yet are added in, not overwritten.
						String saved = SharedPreferenceHandler.getColumnClickObj(FrameActivity.this);
						// Example: saved {"channel_1":3} plus 2 counted in this session stores 5
						// for channel_1; codes missing from either side count as 0.
						JSONObject old = new JSONObject(Utils.isTextEmptyNull(saved) ? "{}" : saved);
						for (int i = 0; i < Configs.mTabCode.length; i++) {
							columnClickObj.putOpt(Configs.mTabCode[i], columnClickObj.optInt(Configs.mTabCode[i], 0) + old.optInt(Configs.mTabCode[i], 0));
						}
						SharedPreferenceHandler.saveColumnClickObj(FrameActivity.this, columnClickObj.toString());
					}
					// Pending push data is cleared, then analytics are flushed before the process
					// is ended.
					SharedPreferenceHandler.savePushMsg(FrameActivity.this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MobclickAgent.onKillProcess(FrameActivity.this);
				finish();
				System.exit(0);
			}

			@Override
			public void cancelClick(AlertDialog dialog) {

			}
		});
		dialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key on release always opens the exit dialog and is consumed here; all other key
		// events go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			showExitAlertDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 121) {
			// With request code 121 and RESULT_OK, refresh happens only when the life fragment is
			// the one on screen.
			if (mCurrentFragment instanceof NewLifeFragment && resultCode == Activity.RESULT_OK) {
				NewLifeFragment lifeFragment = (NewLifeFragment) mCurrentFragment;
				lifeFragment.refreshEasyBuyAndUseMarket();
			}
		}
	}

	// ------------------------------------------------------------------------------------

	@Override
	public void taskIsCanceled(TaskType type) {
	}

	@Override
	public void taskStarted(TaskType type) {

	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		// Null results are ignored, and Error results are shown as a short toast instead of being
		// handled by type.
		if (null == result) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(FrameActivity.this, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
			case TaskOrMethod_AppmenubarColumnOneClick:
				//栏目点击量
				if (result instanceof JSONObject) {
					// A JSON reply to the click upload clears the saved counts, so the next timer
					// run does not send them again.
					SharedPreferenceHandler.saveColumnClickObj(this, null);
				}
				break;

			default:
				break;
		}
	}
}
