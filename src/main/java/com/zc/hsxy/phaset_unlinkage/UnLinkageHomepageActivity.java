/*
 * Hosts a bottom tab bar whose tabs are fragments built from the configured channel keys, and
 * swaps the chosen fragment into the content area. Selecting a tab also sets the top bar and the
 * title or logo. It sends the user to login first when the personal channel is picked while logged
 * out, and moves to that tab once login succeeds. Tab switches are counted per channel key in a
 * JSON object that is merged with stored counts and saved on a confirmed exit. Five seconds after
 * the next start the stored counts are uploaded, and a JSON reply clears them. A handler
 * registered with the badge notifier reselects the first tab when it receives message code 6.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import com.systembar.tint.BarTintManager;
import com.model.Configs;
import com.model.AppConfig;
import com.model.CartBadgeNotifier;
import com.model.CartBadgeUpdater;
import com.model.HomepageCallback;
import com.model.ImageOptions;
import com.model.RequestManager;
import com.model.TaskType;
import com.model.UnreadHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.util.CommonUtils;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset.FragmentPersonPage;
import com.zc.hsxy.phaset.TabBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request results come back through the HomepageCallback methods at the bottom: onTaskStarted,
 * onTaskFinished and onTaskCanceled.
 */
public class UnLinkageHomepageActivity extends FragmentActivity implements HomepageCallback {

    /**
     * Local fallback titles and icons, indexed by tab position, used when no remote icon URL is
     * configured for that position.
     */
    String[] channelNames;
    TypedArray normalIcons;
    TypedArray selectedIcons;

    TabBarView tabBar;

    Handler messageHandler;

    ProgressDialog progressDialog;
    JSONObject config;
    JSONArray channelList;
    /**
     * Position of the fragment most recently placed into layout_content.
     */
    int currentIndex = 0;
    //最近一次选定的选项卡
    int lastSelectedIndex = 0;

    /**
     * Positions whose first replace transaction was pushed onto the back stack, so each position
     * adds at most one back stack entry.
     */
    private ArrayList<Integer> addedIndexes = new ArrayList<Integer>();

    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;
    /**
     * Indexed like AppConfig.channelKeys; an entry stays null for a key that matches no case in
     * onCreate.
     */
    protected Fragment[] fragments;

    private FrameLayout topBar;

    protected Fragment currentFragment;
    boolean customChannelMode = false;

    protected static final int REQUEST_CODE_FIRST = 1001;

    /**
     * Count of switches into each channel key. It stays null until the first switch to a different
     * tab, and while it is null confirmExit saves nothing.
     */
    private JSONObject clickCounts;

    protected static final int REQUEST_CODE_SECOND = 1002;

    /**
     * Runs for 5000 ms in 1000 ms ticks with an empty onTick, so it only delays onFinish by five
     * seconds after onCreate.
     */
    private CountDownTimer startupTimer = new CountDownTimer(5 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Reads the counts stored by an earlier confirmExit; an empty value means nothing is
            // waiting to be uploaded.
            String path = CartBadgeUpdater.getClickData(UnLinkageHomepageActivity.this);
            if (CommonUtils.isEmpty(path)){
                return;
            }
            HashMap<String, Object> dataMap = new HashMap<String,Object>();
            dataMap.put("data", path);

            // This activity is the callback; onTaskFinished clears the stored counts when the
            // reply is a JSONObject.
            RequestManager.getInstance().startTask(TaskType.TaskOrMethod_AppmenubarColumnOneClick, dataMap,
                    UnLinkageHomepageActivity.this);
        }
    };
	

	/**
	 * The fragments array must exist before initTabBar, because initTabBar selects tab 0 and its
	 * listener reads fragments[0]; topBar must be found before then for the same reason.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices keep an
		// opaque status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setStatusBarTranslucent(true);
		}
        // 沉浸式状态栏
        BarTintManager tintManager = new BarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.color_main_tone));

		setContentView(R.layout.activity_newphase_homepage);
        topBar = (FrameLayout) findViewById(R.id.group_topbar);
		
		// onAppStart is called on every start; registration happens only when no device token is
		// stored (see registerPushDevice).
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// 未保存device token时注册推送
		registerPushDevice();
		//添加检测登录失败点击重新登录的弹出框
		showLoginFailDialog();

        channelNames = getResources().getStringArray(R.array.channel_name_unlinkage);
        normalIcons = getResources().obtainTypedArray(R.array.channel_icon_n_unlinkage);
        selectedIcons = getResources().obtainTypedArray(R.array.channel_icon_p_unlinkage);
        fragmentManager = getSupportFragmentManager();
        //根据配置的频道创建对应的Fragment
        if (null != AppConfig.channelKeys) {
            fragments = new Fragment[AppConfig.channelKeys.length];
            for (int i = 0 ; i < AppConfig.channelKeys.length; i++){
                switch (AppConfig.channelKeys[i]){
                    //推荐
                    case "channel_1":
                        fragments[i] = new FragmentHomepage();
                        break;
                    //大厅
                    case "channel_2":
                        fragments[i] = new FragmentHall();
                        break;
                    //生活
                    case "channel_3":
                        fragments[i] = new FragmentLife();
                        //开启AppConfig.lifeChannelEnabled标志位
                        AppConfig.lifeChannelEnabled = true;
                        break;

                    case "channel_4":
                        fragments[i] = new FragmentSchoolmate();
                        break;
                    case "channel_5":
                        fragments[i] = new FragmentPersonPage();
                        break;
                }
            }
        } else {
            //默认情况下
            fragments = new Fragment[channelNames.length];
        }

		initTabBar();
        initMessageHandler();
		//启动计时器
		startupTimer.start();
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were. Example: flags 0x0 become FLAG_TRANSLUCENT_STATUS when true, and that bit goes back to
	 * 0 when false.
	 */
	@TargetApi(19)
    private void setStatusBarTranslucent(boolean makeTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (makeTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	protected void initTabBar() {
        try {
            // If the stored config fails to parse, the exception is printed and config keeps its
            // earlier value, null on first run.
            String configText = CartBadgeUpdater.getChannelConfig(this);
            config = new JSONObject(configText);
        } catch (Exception e) {
            e.printStackTrace();
        }
		tabBar = (TabBarView)findViewById(R.id.view_channel_tabbar);
        tabBar.setVisibility(View.VISIBLE);
		// Both view builders share one pattern and differ only in icon set and text colour. A
		// remote icon and channelTitles are used when the URL array is non-empty and has an entry
		// at that index; otherwise the local drawable and channelNames are used. The index must be
		// valid for every array it reads.
		tabBar.setAdapter(new TabBarView.Adapter() {
			
			@Override
			public View getSelectedView(final int index, View view) {
                if (view == null) {
                    view = ViewGroup.inflate(UnLinkageHomepageActivity.this, R.layout.channel_item, null);
                }
                if (null != AppConfig.selectedIconUrls && AppConfig.selectedIconUrls.length > 0 && !CommonUtils.isEmpty(AppConfig.selectedIconUrls[index])) {
                    ImageLoader.getInstance().displayImage(AppConfig.selectedIconUrls[index], (ImageView) view.findViewById(R.id.view_tab), ImageOptions.defaultOptions);
                    ((TextView) view.findViewById(R.id.textview_tab)).setText(AppConfig.channelTitles[index]);
                } else {
                    view.findViewById(R.id.view_tab).setBackgroundDrawable(selectedIcons.getDrawable(index));
                    ((TextView)view.findViewById(R.id.textview_tab)).setText(channelNames[index]);
                }
				((TextView)view.findViewById(R.id.textview_tab)).setTextColor(getResources().getColor(R.color.color_main_tone));
				// Hidden first because a passed-in view may be reused and still show the badge
				// from an earlier bind.
				view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				// The unread dot can appear only on the last tab, and only when the unread count
				// is non-zero and the user is logged in.
				if (index == getCount() - 1) {
					if (UnreadHelper.getUnreadCount(UnLinkageHomepageActivity.this) != 0 && RequestManager.getInstance().isLoggedIn()) {
						view.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
					}
				}
				return view;
			}
			
			@Override
			public View getNormalView(final int index, View view) {
                if (view == null) {
                    view = ViewGroup.inflate(UnLinkageHomepageActivity.this, R.layout.channel_item, null);
                }
                if (null != AppConfig.normalIconUrls && AppConfig.normalIconUrls.length > 0 && !CommonUtils.isEmpty(AppConfig.normalIconUrls[index])) {
                    ImageLoader.getInstance().displayImage(AppConfig.normalIconUrls[index], (ImageView) view.findViewById(R.id.view_tab), ImageOptions.defaultOptions);
                    ((TextView) view.findViewById(R.id.textview_tab)).setText(AppConfig.channelTitles[index]);
                } else {
                    view.findViewById(R.id.view_tab).setBackgroundDrawable(normalIcons.getDrawable(index));
                    ((TextView)view.findViewById(R.id.textview_tab)).setText(channelNames[index]);
                }
				((TextView)view.findViewById(R.id.textview_tab)).setTextColor(Color.parseColor("#868686"));

				// Same reset and last-tab badge rule as in getSelectedView.
				view.findViewById(R.id.icon_unread).setVisibility(View.GONE);
				if (index == getCount() - 1) {
					if (UnreadHelper.getUnreadCount(UnLinkageHomepageActivity.this) != 0 && RequestManager.getInstance().isLoggedIn()) {
						view.findViewById(R.id.icon_unread).setVisibility(View.VISIBLE);
					}
				}
				return view;
			}
			
			@Override
			public int getCount() {
                // The tab count comes from channelTitles, not from fragments, so both must have
                // the same length or positions will not line up.
                return AppConfig.channelTitles.length;
			}
		});
		// The listener first sets the chrome (top bar, title or logo), then, when isChecked is
		// false, counts the switch and swaps the fragment. Every selectItem call in this class
		// passes false.
		tabBar.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final int position, boolean isChecked) {
                //第一个和第二个选项卡需要显示顶部栏
                if (position == 0 || position == 1) {
                    // Decided by position, not by channel key: positions 0 and 1 show the top bar
                    // whatever channels they hold.
                    topBar.setVisibility(View.VISIBLE);
                } else {
                    topBar.setVisibility(View.GONE);
                }
                //如果是大厅选项卡 (配置的顺序里不一定是第二个)

                if (fragments[position] instanceof FragmentHall) {
                    //首次切换到该选项卡时进行初始化
                    if (!((FragmentHall) fragments[position]).initialized) {
                        ((FragmentHall) fragments[position]).lazyInit();
                        ((FragmentHall) fragments[position]).initialized = true;
                    }


                    // The Hall fragment is checked by type rather than position, gets lazyInit
                    // once through its initialized flag, and shows the campus title instead of the
                    // logo.
                    findViewById(R.id.campus_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_logo).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.campus_title).setVisibility(View.GONE);
                    findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
                }
				if (!isChecked) {

					// Set when LoginActivity is launched; it picks the delayed fragment swap
					// below.
					boolean showLogin = false;
					try {
						if (customChannelMode == true) {
                            //添加了我的选项卡，但是未登陆时
							if (position == channelList.length() - 1 && !RequestManager.getInstance().isLoggedIn()) {
								// Request code ReQusetCode_UnLinkagePersonChannelLogin must match the check in onActivityResult.
								startActivityForResult(new Intent(UnLinkageHomepageActivity.this, LoginActivity.class), 
										Configs.ReQusetCode_UnLinkagePersonChannelLogin);
								// The result comes back in onActivityResult, which moves to this
								// tab on success or back to lastSelectedIndex otherwise.
								overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								showLogin = true;
							} else {
                                //未跳转登录界面
								if (lastSelectedIndex != position) {
									// Built lazily with every configured key at 0. Picking the tab
									// that is already current does not count.
									if (clickCounts == null) {
										clickCounts = new JSONObject();
                                        for (int i = 0; i < AppConfig.channelKeys.length; i++) {
											clickCounts.putOpt(AppConfig.channelKeys[i], 0);
										}
									}
									// Example: if "channel_2" holds 3, switching to it stores 1 +
									// 3 = 4.
									int count = 1;
									count += clickCounts.optInt(AppConfig.channelKeys[position], 0);
									clickCounts.putOpt(AppConfig.channelKeys[position], count);
								}
								// Not updated when login is launched, so a cancelled login can
								// restore the previous tab.
								lastSelectedIndex = position;
							}
						} else {
                            //点击了(我的)选项卡
                            if (AppConfig.channelKeys[position].equalsIgnoreCase("channel_5") && !RequestManager.getInstance().isLoggedIn()) {
								// Used when customChannelMode is false: the personal channel is
								// found by its key "channel_5" wherever it sits, and a logged-out
								// user is sent to login.
								startActivityForResult(new Intent(UnLinkageHomepageActivity.this, LoginActivity.class), 
										Configs.ReQusetCode_UnLinkagePersonChannelLogin);
								overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								// Same as the branch above, with the login case marked for the
								// delayed swap.
								showLogin = true;
							} else {
                                //未跳转登录界面
                                if (lastSelectedIndex != position) {
                                    if (clickCounts == null) {
                                        clickCounts = new JSONObject();
                                        for (int i = 0; i < AppConfig.channelKeys.length; i++) {
                                            clickCounts.putOpt(AppConfig.channelKeys[i], 0);
                                        }
                                    }
                                    // Same counting as above: 1 plus the stored value for the key.
                                    int count = 1;
                                    count += clickCounts.optInt(AppConfig.channelKeys[position], 0);
                                    clickCounts.putOpt(AppConfig.channelKeys[position], count);
                                }
                                lastSelectedIndex = position;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					final boolean needShowLogin = showLogin;

                    if (needShowLogin) {
                        //未登录且需要登录，采用延时的方式
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after LoginActivity starts. commitAllowingStateLoss
                                // does not throw if the activity state was already saved while
                                // login covers it.
                                currentIndex = position;
                                currentFragment = fragments[position];
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.layout_content, fragments[position]);
                                // Only the first visit to a position adds a back stack entry.
                                if(!addedIndexes.contains(position)){
                                    addedIndexes.add(position);
                                    fragmentTransaction.addToBackStack(null);
                                }
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        }, 500);
                    } else {
                        //未登录且不需要登录，或者已登录
                        currentIndex = position;
                        currentFragment = fragments[position];
                        // Immediate swap, with the same first-visit back stack rule as the delayed
                        // path.
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.layout_content, fragments[position]);
                        if (!addedIndexes.contains(position)) {
                            addedIndexes.add(position);
                            fragmentTransaction.addToBackStack(null);
                        }
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
			}
		});
        //一定要显示第一个选项卡
		tabBar.selectItem(0, false);
        // Selecting tab 0 above already sets the top bar visible through the listener; this sets
        // it again after setup.
        this.topBar.setVisibility(View.VISIBLE);
	}
	
	private void initMessageHandler() {
        // Only message code 6 is acted on; all other codes are ignored.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 6:
                        if (tabBar != null) {
                            tabBar.selectItem(0, false);
                        }
                        break;
                }
            }
        };

        // The badge notifier can now send messages to this handler.
        CartBadgeNotifier.getInstance().addHandler(messageHandler);
    }
	
	//添加检测登录失败点击重新登录的弹出框
	private void showLoginFailDialog(){
		// The application flag is cleared before the dialog is shown, so one login failure gives
		// one dialog. The stored login info is cleared even if the user then cancels.
		if (((PlatformApp)getApplication()).loginFailed) {
			((PlatformApp)getApplication()).loginFailed = false;
			try {
				CartBadgeUpdater.clearLoginInfo(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Not cancelable, so only the buttons close it: confirm opens LoginActivity, cancel
			// just dismisses.
			new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(getResources().getString(R.string.login_fail))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(UnLinkageHomepageActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();   
		}
	}
	
	/**
	 * 初始化推送
	 */
	private void registerPushDevice(){
		try {
			// Registers only when no device token is stored; onSuccess saves the token so later
			// starts skip this. Failure is ignored.
			if (CommonUtils.isBlank(CartBadgeUpdater.getDeviceToken(UnLinkageHomepageActivity.this))) {
				final PushAgent mPushAgent = PushAgent.getInstance(this);
				mPushAgent.register(new IUmengRegisterCallback() {
					@Override
					public void onSuccess(String deviceToken) {
						// 注册成功会返回device token
                        try {
                            CartBadgeUpdater.saveDeviceToken(UnLinkageHomepageActivity.this, deviceToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
					@Override
					public void onFailure(String s, String s1) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



    /**
     * Click handler with a View parameter, forwarded by fixed position. The cast needs a
     * FragmentHomepage at index 0; the next two handlers need FragmentLife at 2 and
     * FragmentSchoolmate at 3.
     */
    public void onUnLinkageTabBarClick(View view) {
	    if (fragments[0] != null) {
            ((FragmentHomepage) fragments[0]).onUnLinkageTabBarClick(view);
        }
    }

    public void onUnlinkLifeBarClick(View view) {
        if (fragments[2] != null) {
            ((FragmentLife) fragments[2]).onUnlinkLifeBarClick(view);
        }
    }

    public void onSchoolMateClick(View view) {
        if (fragments[3] != null) {
            ((FragmentSchoolmate) fragments[3]).onSchoolMateClick(view);
        }
    }

    /**
     * Looks up the personal channel by key rather than position and forwards to each match.
     */
    public void onPersonPageClick(View view) {
        for (int i = 0; i < AppConfig.channelKeys.length; i++) {
            if (AppConfig.channelKeys[i].equalsIgnoreCase("channel_5") && fragments[i] != null) {
                ((FragmentPersonPage) fragments[i]).onPersonPageClick(view);
            }
        }
    }

    /**
     * Adds the stored counts into clickCounts key by key; keys found only in the stored data are
     * added as well. clickCounts must be non-null. Example: stored {"channel_1":2} and current
     * {"channel_1":3,"channel_2":1} give {"channel_1":5,"channel_2":1}. An exception leaves the
     * keys merged up to that point.
     */
    private void mergeSavedClickData() {
        try {
            String saved = CartBadgeUpdater.getClickData(this);
            if (CommonUtils.isEmpty(saved)) {
                return;
            }
            JSONObject old = new JSONObject(saved);
            Iterator<String> keys = old.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                clickCounts.put(key, clickCounts.optInt(key, 0) + old.optInt(key, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On confirm it merges and saves the counts, clears the session value, notifies analytics,
     * finishes and ends the process. Cancel only closes the dialog.
     */
    protected void confirmExit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_or_not)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            //保存点击信息
                            if(null != clickCounts){
                                // Merged first so counts from an upload that never succeeded add
                                // to this session rather than being overwritten.
                                mergeSavedClickData();
                                CartBadgeUpdater.saveClickData(UnLinkageHomepageActivity.this, clickCounts.toString());
                            }
                            CartBadgeUpdater.saveSessionValue(UnLinkageHomepageActivity.this, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MobclickAgent.onKillProcess(UnLinkageHomepageActivity.this);
                        UnLinkageHomepageActivity.this.finish();
                        System.exit(0);
                    }
                }).show();
    }

    /**
     * Only the release of the back key is consumed and opens the exit dialog; its press and all
     * other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                event.getAction() == KeyEvent.ACTION_UP) {
            flag = true;
            confirmExit();
        } else {
            flag = super.dispatchKeyEvent(event);
        }

        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must match the request code used when the tab listener launches LoginActivity.
        if (requestCode == Configs.ReQusetCode_UnLinkagePersonChannelLogin) {
            switch(resultCode) {
                case RESULT_OK:
                    // On success it selects the personal tab, the last match if several keys are
                    // "channel_5". The listener now sees a logged-in user and swaps the fragment.
                    if (tabBar != null) {
                        if (customChannelMode) {
                            tabBar.selectItem(channelList.length()-1, false);
                        } else {
                            for (int i = 0; i < AppConfig.channelKeys.length; i++) {
                                if (AppConfig.channelKeys[i].equalsIgnoreCase("channel_5")) {
                                    tabBar.selectItem(i, false);
                                }
                            }
                        }
                    }
                    break;

                default:
                    if (tabBar != null) {
                        // Login cancelled or failed: moves back to the tab chosen before the login
                        // request.
                        tabBar.selectItem(lastSelectedIndex, false);
                    }
                    break;
            }

        } else if(requestCode == 121 && currentFragment instanceof FragmentLife){
            // Refresh runs only when the current fragment is FragmentLife and the result is
            // RESULT_OK.
            if (resultCode == RESULT_OK) {
                ((FragmentLife)currentFragment).refresh();
            }
        }
    }

    @Override
    public void onTaskStarted(TaskType taskName) {
    }

    @Override
    public void onTaskFinished(TaskType taskName, Object result, boolean done) {
        // An Error result is shown as a toast whatever the task. Otherwise only the click upload
        // is handled, and its JSONObject reply clears the stored counts so they are not sent
        // again.
        if (result != null) {
            if (result instanceof Error) {
                Toast.makeText(UnLinkageHomepageActivity.this, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else {
                switch (taskName) {
                    case TaskOrMethod_AppmenubarColumnOneClick:
                    {
                        //上传成功后清空保存的点击信息
                        if(result instanceof JSONObject){
                            CartBadgeUpdater.saveClickData(UnLinkageHomepageActivity.this, null);
                        }
                    }
                        break;
                }
            }
        }
    }

    @Override
    public void onTaskCanceled(TaskType taskName) {

    }
}
