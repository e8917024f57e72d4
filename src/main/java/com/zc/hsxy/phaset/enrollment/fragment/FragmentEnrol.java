/*
 * Builds the enrollment screen for a newly admitted student as the header of a pull-to-refresh
 * list, and routes taps on its rows to other screens. getHeaderView inflates the header hidden and
 * fills it from the user info cached in DataLoader. For a new student it then starts a refresh,
 * which runs the enrollment-list task. taskFinished stores the JSON reply in mDataObj and calls
 * setHeaderViewData to show either the next step or the finished state. onEnrolClick picks a
 * target by view id and builds its extras from mDataObj and mUserInfoObj. The firstloading flag
 * keeps onResume from refreshing until the first reply has arrived.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.CommonServiceActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.phaset.EnrolReservationActivity;
import com.zc.hsxy.phaset.PageListViewPullFragment;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity;
import com.zc.hsxy.phaset.enrollment.utils.MapUtil;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;
import com.zc.hsxy.phaset.widget.ChooseMapDialog;

import org.json.JSONObject;

/**
 * The list adds no rows of its own: the header carries all the content, and the pull refresh only
 * reloads mDataObj.
 */
public class FragmentEnrol extends PageListViewPullFragment {
    /**
     * Set to the host activity in onCreate; used for toasts and for the installed-package checks
     * in the map case.
     */
    private Context mContext;

    /**
     * Null until getHeaderView runs, which is why setHeaderViewData and taskFinished check it
     * first.
     */
    View mHeaderView;
    /**
     * User info as it was when the header was built; the dormitory case in onEnrolClick reads
     * "xxdm" from it.
     */
    JSONObject mUserInfoObj;
    /**
     * Stays true until the first enrollment-list reply, so onResume does not add a second request
     * on top of the startRefresh begun in getHeaderView.
     */
    private Boolean firstloading = true;

    /**
     * Fills the shared user-info views from DataLoader's cached object and leaves them unchanged
     * when that object is null. The Activity supplies the resources for the format strings.
     * optString gives "" for a missing key, so each template gets an empty argument rather than
     * null.
     */
    public static void userInfoView(View contentView, Activity activity) {
        JSONObject userInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (userInfoObj != null) {
            ImageLoader.getInstance().displayImage(userInfoObj.optString("gktx"), ((ImageView) contentView.findViewById(R.id.img_user)), ImageLoaderConfigs.displayImageOptions);
            ((TextView) contentView.findViewById(R.id.tv_name)).setText(userInfoObj.optString("xm"));

            // The enroll-number template takes one string argument, filled with the "lqh" value.
            String lqhStr = String.format(activity.getResources().getString(R.string.enrol_enroll_number), userInfoObj.optString("lqh"));
            ((TextView) contentView.findViewById(R.id.tv_number)).setText(lqhStr);
            ((TextView) contentView.findViewById(R.id.tv_major)).setText(String.format(activity.getResources().getString(R.string.enrol_enroll_major), userInfoObj.optString("zymc")));

            DataLoader.getInstance().getUsetInfoKey("xxdm");
            // Hides the placeholder and fanka groups and shows group_instructions2, whose tap
            // onEnrolClick sends to onStartLearnClick.
            contentView.findViewById(R.id.ll_group_newphase_place_holder).setVisibility(View.GONE);
            contentView.findViewById(R.id.group_fanka).setVisibility(View.GONE);
            contentView.findViewById(R.id.group_instructions2).setVisibility(View.VISIBLE);

            // The report time comes from the settings config rather than from the user object, and
            // fills the time template.
            String baodao_date = DataLoader.getInstance().getSettingConfigKey("report_time");

            ((TextView) contentView.findViewById(R.id.tv_time)).setText(String.format(activity.getResources().getString(R.string.enrol_enroll_time), baodao_date));
        }
    }

    /**
     * Turns off load-more on the list, which matches OnReMoreListener doing nothing, and sets the
     * base-class refresh flag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mListView.setRemoreable(false);
        mIsNeedRefresh = true;
    }

    /**
     * Each pull refresh starts the ApiEnrollist task with the request built by
     * getNewcomersEnrollist(2) and passes this fragment, so the reply comes back to taskFinished.
     */
    @Override
    public void OnRefreshListener() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist,
                DataLoader.getInstance().getNewcomersEnrollist(2), FragmentEnrol.this);
    }

    @Override
    public void OnReMoreListener() {

    }

    /**
     * A "LoginStateChange" action, matched without regard to case, marks the list as needing a
     * refresh through the base-class flag.
     */
    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsNeedRefresh = true;
        }
    }

    /**
     * After the first reply, every return to this screen reloads the enrollment data. Before it,
     * the refresh is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!firstloading) {
            OnRefreshListener();
        }
    }

    @Override
    protected void eventHandle(EventMessage message) {
    }

    /**
     * Returns at once when mActivity is null. Otherwise it shows the header, stops the list's
     * refresh indicator and closes the progress dialog. An Exception or Error result shows its
     * message in a toast and finishes the host activity, so the switch only sees other results.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCanceled) {
        super.taskFinished(taskType, result, isCanceled);
        if (mActivity == null) {
            return;
        }
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.VISIBLE);
        }
        if (mListView != null) {
            mListView.complete();
        }
        removeDialogCustom();
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
            return;
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        // For the enrollment list, mDataObj is replaced only when the result is a JSONObject. Any
        // other result keeps the old data, but firstloading is still cleared and the header is
        // still redrawn.
        switch (taskType) {
            case TaskOrMethod_ApiEnrollist:
                if (result instanceof JSONObject) {
                    mDataObj = (JSONObject) result;
                }
                firstloading = false;
                setHeaderViewData();
                break;
            default:
                break;
        }

    }

    /**
     * Swaps the not-logged-in group for the user-message group and sets the reminder text from
     * "info". It then styles the next-step label from "nextTache". With
     * {"finish":false,"name":"X"}, group_transact is shown and the label reads the next template
     * filled with "X". With finish true, group_transact is hidden, the label shows the finish text
     * and color, and tapping it opens EnrolStepActivity.
     */
    public void setHeaderViewData() {
        if (mHeaderView == null) {
            return;
        }
        mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
        if (mDataObj != null) {
            ((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));
        }
        ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), ""));
        // Before this check the label is set to the next template with an empty name. That text
        // stays whenever "nextTache" is missing or is not an object.
        if (mDataObj != null && mDataObj.has("nextTache")) {
            JSONObject nextTacheObj = mDataObj.optJSONObject("nextTache");
            if (null != nextTacheObj) {
                // A missing "finish" key counts as false, so the label shows the next step.
                if (nextTacheObj.optBoolean("finish", false)) {
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(mActivity.getResources().getString(R.string.enrol_enroll_finish));
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, EnrolStepActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(getResources().getColor(R.color.color_main_tone));
                    ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources().getString(R.string.enrol_enroll_next), nextTacheObj.optString("name")));
                    mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }

    }

    /**
     * Adds the header to the list while it is hidden, caches the user info and fills the user
     * views. When "isNew" is true the list is shown and a refresh starts, which leads to
     * taskFinished. Otherwise the list is hidden and the old-student group is shown; a null user
     * object is treated as not new.
     */
    @Override
    public void getHeaderView() {
        mHeaderView = ViewGroup.inflate(mActivity, R.layout.group_newphase_enroll_mentenrol_header, null);
        mHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();

        userInfoView(mHeaderView, mActivity);

        if (mUserInfoObj != null && mUserInfoObj.optBoolean("isNew", false)) {
            mListView.setVisibility(View.VISIBLE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
            mListView.startRefresh();
        } else {
            mListView.setVisibility(View.GONE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getAdapter() {
        // A plain ContentAdapter; the screen's content lives in the header rather than in list
        // rows.
        mListAdapter = new ContentAdapter();
    }

    /**
     * Row taps are ignored, because all interaction goes through the header views and
     * onEnrolClick.
     */
    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view,
                                    int position, long id) {

    }

    /**
     * Opens the app with the given package when it is installed; otherwise it shows a confirm
     * dialog. The view argument is never read, so onEnrolClick passes null.
     */
    public void onStartLearnClick(View view) {
        if (Utils.checkApkExist(mActivity, "com.yiban.app"))
            Utils.forwardOtherApp(mActivity, "com.yiban.app");
        else
            showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
    }

    /**
     * Confirming closes the dialog and opens a web page in the browser; cancelling only closes it.
     * A touch outside does not cancel, so the user must pick one button.
     */
    private void showConfirmDialog(String info) {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(mActivity, R.style.common_dialog);
        View contentView = View.inflate(mActivity, R.layout.dialog_comfirm_donation, null);
        ((TextView) contentView.findViewById(R.id.tv_tips_content)).setText(info);
        contentView.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
                Utils.startBrowser(mActivity, "http://www.yiban.cn/mobile/index.html");
            }
        });
        contentView.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
            }
        });
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(contentView);
        confirmdialog.show();
    }

    /**
     * Picks a target from the tapped view's id. Most cases only build an Intent, which is started
     * once at the end. The map case may show a dialog instead, tv_login returns early, and an id
     * with no case does nothing.
     */
    public void onEnrolClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Two package checks set the dialog's two flags. Both installed gives (true,true),
            // only the first gives (true,false), only the second gives (false,true). With neither
            // installed, a view intent for a web link is built instead.
            case R.id.group_map:
                if (MapUtil.isAvilible(mContext, "com.baidu.BaiduMap")) {//传入指定应用包名
                    if (MapUtil.isAvilible(mContext, "com.autonavi.minimap")) {
                    /*显示地图选择器*/
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mContext, R.style.transparentFrameWindowStyle, true, true);
                        // The transparent window background lets only the dialog's own layout
                        // show.
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();
                    } else {
                        ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mContext, R.style.transparentFrameWindowStyle, true, false);
                        chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        chooseMapDialog.show();

                    }

                } else if (MapUtil.isAvilible(mContext, "com.autonavi.minimap")) {
                    ChooseMapDialog chooseMapDialog = new ChooseMapDialog(mContext, R.style.transparentFrameWindowStyle, false, true);
                    chooseMapDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    chooseMapDialog.show();
                } else {//打开高德地图链接
                    Uri uri = Uri.parse("http://f.amap.com/5cnnZ_01E5guI");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                break;
            case R.id.group_notice:
                intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("isInformBook", true);
                break;
            case R.id.group_guide:
                intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                intent.putExtra("type", 2);
                break;
            case R.id.group_delay_report:
                intent = new Intent(mActivity, NewComersApplyforDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
                break;
            case R.id.group_green_channel:
                intent = new Intent(mActivity, GreenChannelApplyActivity.class);
                intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
                break;
            case R.id.group_subscribe:
                intent = new Intent(mActivity, EnrolReservationActivity.class);
                intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_subscribe));
                break;
            case R.id.group_transact:
                intent = new Intent(mActivity, EnrolStepActivity.class);
                break;
            case R.id.group_onlineconsultant:
                intent = new Intent(mActivity, OnlineConsultActivity.class);
                intent.putExtra("resourceType", 13);
                intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
                break;
            case R.id.group_fanka:
                intent = new Intent(mActivity, CommonServiceActivity.class);
                intent.putExtra("id", "126");
                break;
            case R.id.group_getkey:
                // Dormitory check-in: "code" is taken from the user's "xxdm", with 2 giving
                // ZDY_014, 3 giving ZDY_023 and any other value adding none. When the reply has
                // both "ssrzcode" and "ssrzcodeId", those values replace it. For example, with
                // xxdm 2 and both keys present, "code" ends up as the reply's "ssrzcode", not
                // ZDY_014.
                intent = new Intent(mActivity, NewcomersDormitoryCheckInActivity.class);
                // "isOpen", "name" and outside=1 are passed only when the response has
                // "nextTache" as an object.
                if (mDataObj != null && mDataObj.optJSONObject("nextTache") != null) {
                    JSONObject nextTacheObj = mDataObj.optJSONObject("nextTache");
                    intent.putExtra("isOpen", nextTacheObj.optBoolean("isOpen"));
                    intent.putExtra("outside", 1);
                    intent.putExtra("nextName", nextTacheObj.optString("name"));
                }
                intent.putExtra("title", getString(R.string.enrol_dormitory_check_in_title));
                if (mUserInfoObj.optInt("xxdm") == 2) intent.putExtra("code", "ZDY_014");
                if (mUserInfoObj.optInt("xxdm") == 3) intent.putExtra("code", "ZDY_023");

                if (mDataObj != null && mDataObj.has("ssrzcode") && mDataObj.has("ssrzcodeId")) {
                    intent.removeExtra("code");
                    intent.putExtra("code", mDataObj.optString("ssrzcode"));
                    intent.putExtra("id", mDataObj.optString("ssrzcodeId"));
                    // optString gives "" when "ssxzcode" or "ssxzcodeId" is missing, because only
                    // the two ssrz keys are checked above.
                    intent.putExtra("ssxzcode", mDataObj.optString("ssxzcode"));
                    intent.putExtra("ssxzcodeId", mDataObj.optString("ssxzcodeId"));

                }
                break;
            case R.id.group_flow:
                intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                intent.putExtra("type", 3);
                break;
            case R.id.group_instructions:
                intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                intent.putExtra("type", 5);
                break;
            case R.id.tv_login:
                // Returns rather than breaks, so the shared startActivity step at the end is
                // skipped.
                UIHelper.presentLoginActivity((BaseActivity) mActivity);
                return;
            case R.id.group_instructions2:
                // Delegates to onStartLearnClick and leaves intent null, so nothing more is
                // started here.
                onStartLearnClick(null);
                break;
            default:
                break;
        }
        // Runs only when a case built an intent; the map dialogs and the unmatched ids leave it
        // null.
        if (intent != null) mActivity.startActivity(intent);
    }
}
