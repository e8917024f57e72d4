/*
 * Drives the app's launch screen from first run to the main screen. On a first open a three-page
 * image guide is shown; after it, or at once on later opens, the privacy dialog must be accepted
 * (once, then remembered) before any network work starts. Accepting shows a cached launch image
 * and asks DataLoader for settings; results come back through the TaskListener callbacks, which
 * fill the tab arrays in Configs, compare the app version with the server's limits and, when
 * stored credentials exist, log in again. Once past the version check, a saved login or its
 * absence leads to startContent, which starts the SDKs and opens FrameActivity after a server-set
 * delay, while a failed settings load routes to a retry-or-exit dialog.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.umeng.UmPushHandler;
import com.elmevia.FrameActivity;
import com.obsalor.JPushUtil;
import com.priledor.load.LoadDialog;
import com.model.AdvertiseLoader;
import com.model.CacheHandler;
import com.model.Configs;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.model.TaskListener;
import com.model.TaskType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.util.MD5;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.view.AlertDialog;
import com.zc.hsxy.view.PrivacyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity and the listener for its own DataLoader tasks: both the settings request and the login
 * request report back through taskStarted and taskFinished, which tell them apart by TaskType.
 */
public class StartupActivity extends FragmentActivity implements TaskListener {
    private Context mContext;
    /**
     * Loading dialog shown while a task runs; showDialogCustom replaces it rather than stacking a
     * second one.
     */
    private LoadDialog mDialog;
    /**
     * Created along with the activity on the main thread, so the delayed launch posted in
     * startContent runs on the UI thread; onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 已在运行的任务被带到前台时，关闭这个重复的启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_startup);
        guideView = (RelativeLayout) findViewById(R.id.guide_rl_id);

        // The first-open flag is saved only by the guide's button, so until the user reaches the
        // last guide page and taps it, every launch shows the guide again.
        if (SharedPreferenceHandler.isNotFirstOpen(this)) {
            showPrivacyPop();
        } else {
            setupGuideView();
        }
    }

    /**
     * Called only after privacy consent. Shows the cached launch image if a file exists at this
     * path, fading it in over 400 ms, and then requests settings whether or not the image was
     * there.
     */
    private void startApp() {
        String filePath = CacheHandler.getSaveAdverCacheDir(this)
                + "/advertise.jpg";
        File file = new File(filePath);
        // findViewById
        ImageView imageView = (ImageView) findViewById(R.id.imageview);
        if (file.exists()) {
            imageView.setImageURI(Uri.parse(filePath));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // anim
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(400);
            imageView.startAnimation(alphaAnimation);
        }
        loadSetting();
    }

    private void loadSetting() {
        // Passes no parameters; taskStarted shows the loading dialog and the answer arrives in
        // taskFinished as TaskOrMethod_SettingsGet.
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_SettingsGet, null, this);
    }

    private void showUnInternet() {
        // Error dialog for a failed settings load; the message separates a failed load with the
        // network up from no connection at all. Any exception while building or showing it is
        // swallowed.
        try {
            String msg = getResources().getString(
                    Utils.isInternetAvaiable(this) == true ? R.string.load_fail
                            : R.string.internet_avaiable_false);

            AlertDialog dialog = new AlertDialog(this);
            dialog.setMessage(msg);
            dialog.setConfimStr(getResources().getString(
                    R.string.confirm_exit));
            dialog.setCancelStr(getResources().getString(R.string.retry));
            dialog.setListener(new AlertDialog.onClickListener() {

                @Override
                public void confirmClick(AlertDialog dialog) {
                    // Exit finishes the activity and then ends the whole process.
                    StartupActivity.this.finish();
                    System.exit(0);
                }

                @Override
                public void cancelClick(AlertDialog dialog) {
                    // Retry re-checks connectivity first: still offline just shows a fresh copy of
                    // this dialog, while online repeats the settings request, which comes back
                    // here again if it fails.
                    if (!Utils.isInternetAvaiable(StartupActivity.this)) {
                        showUnInternet();
                    } else
                        loadSetting();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs from startContent, so the analytics, share and push SDKs start only after privacy
     * consent and a passed version check. The push handler is given the application object, cast
     * to PlatformApp, not the activity.
     */
    private void initUMeng() {
        PlatformApp app = (PlatformApp) getApplicationContext();
        //配置appKey
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE,"YOUR_UMENG_MESSAGE_SECRET");
        //分享配置
        // 微信分享
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
               "YOUR_WEIXIN_APP_SECRET");
        // qq zone分享
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        // 友盟推送的基础配置
        UmPushHandler pushHandler = new UmPushHandler(app);
        pushHandler.initUpush();
    }

    /**
     * Guide screen views, assigned only in setupGuideView; they stay null on later opens when the
     * guide is skipped.
     */
    private PageGuide mPageGuide;
    private RelativeLayout guideView;
    private ViewPager viewPager;
    private ArrayList<ImageView> mViewList;
    private Button next_btn;

    /**
     * Consent is stored by savePrivacy once accepted, so later launches go straight to startApp.
     * Declining does not exit by itself; it opens a second dialog.
     */
    private void showPrivacyPop() {
        if (SharedPreferenceHandler.getPrivacy(this)) {
            startApp();
        } else {
            PrivacyDialog privacyDialog = new PrivacyDialog(StartupActivity.this);
            privacyDialog.setOnConfirmListener(new PrivacyDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    SharedPreferenceHandler.savePrivacy(StartupActivity.this, true);
                    startApp();
                }

                @Override
                public void onDisagree() {
                    showDisagreePrivacyDialog();
                }
            });
            privacyDialog.show();
        }
    }

    /**
     * Second chance after declining privacy. Its exit button only finishes this activity, unlike
     * the other exit buttons here, which also call System.exit; its cancel button dismisses only
     * this dialog.
     */
    protected void showDisagreePrivacyDialog() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setMessage("亲，要不要再想想？");
        dialog.setConfimStr("残忍退出");
        dialog.setCancelStr("再次查看");
        dialog.setListener(new AlertDialog.onClickListener() {
            @Override
            public void confirmClick(AlertDialog dialog) {
                dialog.dismiss();
                StartupActivity.this.finish();
            }

            @Override
            public void cancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Last step of startup, reached from userCheckLogin or from either login result.
     */
    private void startContent() {
        initUMeng();

        // The "residence" setting is the delay in milliseconds before the main screen; for example
        // "3500" waits 3.5 s, while a missing, empty or non-numeric value such as "abc" falls back
        // to 2000 ms.
        String timeStr = DataLoader.getInstance().getSettingsKey("residence");
        long time = 2000;
        if (timeStr != null && timeStr.length() > 0) {
            try {
                time = Long.parseLong(timeStr);
            } catch (Exception e) {
                time = 2000;
            }
        }

        // The runnable opens FrameActivity and finishes this screen so Back does not return to it;
        // onDestroy removes it if the activity goes away first.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(mContext, FrameActivity.class));
                finish();
            }
        }, time);
    }

    /**
     * Update kinds passed to showVersionDialog; being final fields with constant initialisers,
     * they are compile-time constants and can serve as switch labels.
     */
    private final int UpdateForce = 1; // 强制更新
    private final int UpdateNonobligatory = 2; // 非强制更新
    private final int UpdateNormal = 3; // 正常版本

    /**
     * Chooses the update path from the settings object. Example: with minVersion 5 and
     * currentVersion 8, version 4 gets the forced dialog, 6 or 7 the optional one, and 8 or above
     * goes on normally. A versionCode of 0 or a missing limit also goes on normally.
     */
    private void checkVerion(JSONObject setting) {
        if (setting == null) {
            showUnInternet();
            return;
        }

        // The launch image is tracked by the MD5 of its URL, not of the image data: a download
        // starts when no hash is stored or the URL's hash differs from the stored one.
        if (setting.has("launchImage")) {
            String imageUrl = setting.optString("launchImage");
            if (imageUrl != null && imageUrl.length() > 0) {
                String oldmd5 = null;
                try {
                    oldmd5 = SharedPreferenceHandler.getAdvertisePath(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String newMd5 = null;
                try {
                    newMd5 = MD5.getStringMD5String(imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (oldmd5 == null || oldmd5.length() == 0
                        || !newMd5.equalsIgnoreCase(oldmd5)) {
                    new AdvertiseLoader(this).execute(imageUrl);
                }
            }
        }

        // optInt reads 0 when a limit is not a number, so a non-numeric minVersion never forces an
        // update.
        int versionCode = Utils.getVersionNumber(this);
        if (!setting.has("minVersion") || !setting.has("currentVersion")
                || versionCode == 0) {
            showVersionDialog(UpdateNormal, setting);
            return;
        }

        if (versionCode < setting.optInt("minVersion")) {
            showVersionDialog(UpdateForce, setting);
            return;
        }

        if (versionCode == setting.optInt("currentVersion")
                || versionCode > setting.optInt("currentVersion")) {
            showVersionDialog(UpdateNormal, setting);
        } else {
            if (versionCode < setting.optInt("currentVersion")) {
                showVersionDialog(UpdateNonobligatory, setting);
            }
        }
    }

    /**
     * Shown when the update URL fails checkStringRealNUll. For a forced update its button ends the
     * process; for an optional one it goes on to the saved-login step as if the update were
     * declined.
     */
    private void upadloadUrlError(final boolean isForce) {
        new android.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.version_valid)
                .setPositiveButton(
                        getResources().getString(
                                isForce ? R.string.version_exit
                                        : R.string.stores_goods_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (isForce) {
                                    StartupActivity.this.finish();
                                    System.exit(0);
                                } else {
                                    userCheckLogin();
                                }
                            }
                        }).show();
    }

    /**
     * Both update dialogs are non-cancellable, so Back cannot skip them and a button is the only
     * way on. Update opens upgradeUrl through a VIEW intent in whatever app handles it; if
     * checkStringRealNUll returns false, upadloadUrlError takes over.
     */
    private void showVersionDialog(final int type, final JSONObject obj) {
        switch (type) {
            case UpdateForce:
                try {
                    new android.app.AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(obj.optString("intro"))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.version_update),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            String upadloadUrl = obj
                                                    .optString("upgradeUrl");
                                            if (Utils
                                                    .checkStringRealNUll(upadloadUrl)) {
                                                Intent intent = new Intent(
                                                        "android.intent.action.VIEW",
                                                        Uri.parse(upadloadUrl));
                                                startActivity(intent);
                                            } else {
                                                upadloadUrlError(true);
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.version_exit),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Declining a forced update ends the process.
                                            StartupActivity.this.finish();
                                            System.exit(0);
                                        }
                                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UpdateNonobligatory:
                try {
                    new android.app.AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(obj.optString("intro"))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.version_update),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            String upadloadUrl = obj
                                                    .optString("upgradeUrl");
                                            if (Utils
                                                    .checkStringRealNUll(upadloadUrl)) {
                                                Intent intent = new Intent(
                                                        "android.intent.action.VIEW",
                                                        Uri.parse(upadloadUrl));
                                                startActivity(intent);
                                            } else {
                                                upadloadUrlError(false);
                                            }
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.version_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Declining an optional update carries on exactly like
                                            // an up-to-date version.
                                            userCheckLogin();
                                        }
                                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UpdateNormal:
                userCheckLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Logs in again with stored credentials. No stored item, or a read that throws, skips login
     * and goes straight to startContent; otherwise the login task's result reaches taskFinished,
     * which calls startContent on success and failure alike.
     */
    private void userCheckLogin() {
        LoginParamsItem item = null;
        try {
            item = SharedPreferenceHandler.getLoginParamsItem(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (item == null) {
            startContent();
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sign", item.userType);
        params.put("account", item.userAccount);
        params.put("password", item.userPassword);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_UserLogin, params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session reporting for analytics, paired with the call in onPause.
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending launch runnable so a closed startup screen cannot open FrameActivity
        // later.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void taskIsCanceled(TaskType taskType) {

    }

    @Override
    public void taskStarted(TaskType taskType) {
        // Each task start shows a fresh, non-cancellable loading dialog.
        showDialogCustom();
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCache) {
        // The loading dialog goes first so it cannot cover the error dialog or outlast the screen.
        removeDialogCustom();
        // A null result or an Error object counts as failure. A failed settings load offers retry;
        // a failed login still lets the user in, with isLoginFailed set on the application object.
        if (result == null || result instanceof Error) {
            if (taskType == TaskType.TaskOrMethod_SettingsGet) {
                showUnInternet();
            } else if (taskType == TaskType.TaskOrMethod_UserLogin) {
                PlatformApp app = (PlatformApp) getApplication();
                app.isLoginFailed = true;
                startContent();

                // The push alias is set after the login whether it succeeded or not.
                JPushUtil.setAlias(this);
            }
            return;
        }

        if (taskType == TaskType.TaskOrMethod_SettingsGet) {
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                // An absent channelMenus leaves Configs as it was; one that is present but empty
                // or not an array counts as failure. Otherwise the four Configs arrays are
                // replaced, index i of each describing the same tab.
                if (json.has("channelMenus")) {
                    JSONArray menus = json.optJSONArray("channelMenus");
                    if (menus == null || menus.length() <= 0) {
                        showUnInternet();
                        return;
                    } else {
                        Configs.mTabCode = new String[menus.length()];
                        Configs.mTabNames = new String[menus.length()];
                        Configs.mTabImgs = new String[menus.length()];
                        Configs.mTabImgsSeleted = new String[menus.length()];

                        for (int i = 0; i < menus.length(); i++) {
                            JSONObject menu = menus.optJSONObject(i);
                            Configs.mTabCode[i] = menu
                                    .optString("menuCode");
                            Configs.mTabNames[i] = menu.optString("name");
                            Configs.mTabImgs[i] = menu.optString("imageOne");
                            Configs.mTabImgsSeleted[i] = menu
                                    .optString("imageTwo");
                        }
                    }
                }
            }

            // Only a JSON result with a "settings" key goes on to the version check; anything else
            // ends in the error dialog.
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                if (json.has("settings")) {
                    checkVerion(json.optJSONObject("settings"));
                    return;
                }
            }
            showUnInternet();
        } else if (taskType == TaskType.TaskOrMethod_UserLogin) {
            JPushUtil.setAlias(this);

            startContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates; this screen requests no permissions of its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Skipped while the activity is finishing; any dialog already showing is dismissed first so
     * only one stays on screen.
     */
    public void showDialogCustom() {
        if (!isFinishing()) {
            removeDialogCustom();
            mDialog = new LoadDialog(this);
            mDialog.setCanceleble(false);
            mDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is showing; exceptions from dismiss are printed and ignored.
     */
    public void removeDialogCustom() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First-run guide: three full-size images in a ViewPager, with PageGuide given the page count
     * and kept in step with the selected page.
     */
    private void setupGuideView() {
        guideView.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.viewpage_id);
        next_btn = (Button) findViewById(R.id.next_btn_id);
        mPageGuide = (PageGuide) findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.blue_btn_bg_5dp,
                R.drawable.red_btn_bg_5dp);
        // The button is the only way out of the guide; it stores the first-open flag so the guide
        // appears just once, hides the overlay and moves on to the privacy step.
        next_btn.setOnClickListener(v -> {
            SharedPreferenceHandler.saveIsNotFirstOpen(mContext, true);
            guideView.setVisibility(View.GONE);
            showPrivacyPop();
        });
        int imas[] = new int[]{R.drawable.g_1, R.drawable.g_2, R.drawable.g_3};
        mViewList = new ArrayList<ImageView>();
        for (int i = 0; i < imas.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(imas[i]);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mViewList.add(iv);
        }
        // Passes the page count and two sizes converted from 11 dp and 3 dp into pixels for the
        // current screen density.
        mPageGuide.setParams(mViewList.size(), Utils.dipToPixels(this, 11),
                Utils.dipToPixels(this, 3));
        viewPager.setAdapter(new GuidePagerAdapter());
        // Index 0 is selected by hand because ViewPager does not call onPageSelected for the page
        // it starts on.
        mPageGuide.setSelect(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                if (mPageGuide != null) {
                    mPageGuide.setSelect(pos);
                }
                // The next button shows only on the last page; with three images that is pos 2.
                next_btn.setVisibility((pos == mViewList.size() - 1) ? View.VISIBLE
                        : View.GONE);
            }
        });
    }

    /**
     * Pager over the prebuilt views in mViewList. Each page object is the view itself, which is
     * why isViewFromObject compares identity, and destroyItem detaches it from the container so
     * the same view can be added again when the user swipes back.
     */
    private final class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view,
                                        @NonNull Object object) {
            return (view == object);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
