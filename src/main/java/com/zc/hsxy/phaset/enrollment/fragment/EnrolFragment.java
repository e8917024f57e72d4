/*
 * Drives the enrolment home screen for new students: a list header shows the signed-in user's
 * card, the next enrolment step and two four-column icon grids, and all other list content comes
 * from PageListViewPullFragment. getHeaderView builds the header and either starts the first
 * refresh or, for a user whose info has isNew false, hides the list and shows the old-student
 * panel. Each refresh sends the ApiEnrollist task, and taskFinished fills the header from the
 * reply. Only the first reply adds server-defined entries to the self-service grid; later
 * refreshes, run from onResume, update only the header text. Every grid tap goes through
 * onRvItemClick, which maps an entry id to a screen, a dialog or another app.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.util.OnRecyclerViewItemClickListener;
import com.util.Utils;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.phaset.PageListViewPullFragment;
import com.zc.hsxy.phaset.enrollment.activity.AccountHandleActivity;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.FileManagementActivity;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.enrollment.activity.PhoneCardActivationActivity;
import com.zc.hsxy.phaset.enrollment.activity.PurchaseGoodsActivity;
import com.zc.hsxy.phaset.enrollment.utils.MapUtil;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;
import com.zc.hsxy.phaset.widget.ChooseMapDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolFragment extends PageListViewPullFragment {

    /**
     * Read from DataLoader when the header is built; only used to choose between the old-student
     * panel and the new-student list.
     */
    private JSONObject mUserInfoObj;
    private List<EnrollBean> mEnrolInformationList;
    private RecyclerView mRvEnrolInformation;
    private EnrollAdapter mEnrolInformationAdapter;
    /**
     * Stays true until the first ApiEnrollist reply is handled. It gates both the one-time append
     * of server self-service entries and the refresh in onResume.
     */
    private Boolean isFirstLoading = true;
    private List<EnrollBean> mSelfServiceList;
    private RecyclerView mRvSelfService;
    private EnrollAdapter mSelfServiceAdapter;

    /**
     * Local ids for the seven built-in grid entries. onRvItemClick matches on them, and also on
     * the codes the server sends for its own self-service entries.
     */
    private static final String ID_GROUP_GUIDE = "group_guide";
    private static final String ID_GROUP_FLOW = "group_flow";
    private static final String ID_GROUP_MAP = "group_map";
    private static final String ID_GROUP_YIBAN = "group_yiban";
    private static final String ID_GROUP_GREEN_CHANNEL = "group_green_channel";
    private static final String ID_GROUP_DELAY_REPORT = "group_delay_report";
    private static final String ID_GROUP_ONLINE_CONSULTANT = "group_online_consultant";

    /**
     * Shared by two header views: group_transact opens the enrolment step screen and tv_login
     * opens the login screen.
     */
    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_transact:
                    Intent intent = new Intent(mActivity, EnrolStepActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_login:
                    // 登录
                    UIHelper.presentLoginActivity(mActivity);
                    break;
            }
        }
    };
    private View mHeaderView;

    public static EnrolFragment newInstance() {
        EnrolFragment fragment = new EnrolFragment();
        return fragment;
    }

    // 绑定用户信息视图
    private void userInfoView(View headerview, Activity activity) {
        // The click listeners are bound first, so tv_login and group_transact work even without
        // user info.
        headerview.findViewById(R.id.tv_login).setOnClickListener(mViewClickListener);
        headerview.findViewById(R.id.group_transact).setOnClickListener(mViewClickListener);
        JSONObject usetobj = DataLoader.getInstance().getUserInfoObj();
        // Without user info the photo, name and the enrolment number, major and time lines keep
        // whatever the layout holds.
        if(usetobj == null) return;
        // Fills the user card from the user info keys gktx, xm, lqh and zymc.
        ImageLoader.getInstance().displayImage(usetobj.optString("gktx"),
                ((ImageView) headerview.findViewById(R.id.img_user)), ImageLoaderConfigs.displayImageOptions);
        ((TextView) headerview.findViewById(R.id.tv_name)).setText(usetobj.optString("xm"));
        // The resource string is a format with one placeholder, so a user whose lqh is "123" gets
        // that string with "123" put in.
        String enroll = String.format(activity.getResources().getString(R.string.enrol_enroll_number), usetobj.optString("lqh"));
        ((TextView) headerview.findViewById(R.id.tv_number)).setText(enroll);
        ((TextView) headerview.findViewById(R.id.tv_major))
                .setText(String.format(activity.getResources().getString(R.string.enrol_enroll_major), usetobj.optString
                        ("zymc")));
        DataLoader.getInstance().getUsetInfoKey("xxdm");

        ((TextView) headerview.findViewById(R.id.tv_time))
                .setText(String.format(activity.getResources().getString(R
                        .string.enrol_enroll_time), DataLoader.getInstance().getSettingConfigKey("report_time")));

    }

    /**
     * Load-more is switched off because the reply is a single object, not a paged list.
     * mIsNeedRefresh is set so the base class knows a refresh is wanted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView.setRemoreable(false);
        mIsNeedRefresh = true;
    }

    /**
     * Builds the header once, as a hook of PageListViewPullFragment. Only the new-student branch
     * starts a refresh, so an old student never sends the enrolment request.
     */
    @Override
    public void getHeaderView() {
        mHeaderView = ViewGroup.inflate(mActivity, R.layout.fragment_enrol, null);
        // Kept hidden until taskFinished, so the user never sees the grids without the server's
        // data.
        mHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);

        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        userInfoView(mHeaderView, mActivity);
        // Must run before any refresh: it creates mSelfServiceList and its adapter, which
        // setSelfServiceList later appends to.
        initData(mHeaderView);
        // 判断是否是老生
        if (mUserInfoObj != null && !mUserInfoObj.optBoolean("isNew", false)) {
            // A user whose info has isNew false counts as an old student. Without user info the
            // code takes the new-student branch.
            mListView.setVisibility(View.GONE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.VISIBLE);
        } else {
            // New student, or no user info yet: show the list and pull the enrolment data at once.
            mListView.setVisibility(View.VISIBLE);
            mMainLayout.findViewById(R.id.group_old_student).setVisibility(View.GONE);
            // 获取信息和数据
            mListView.startRefresh();
        }
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter();
    }

    /**
     * Asks DataLoader to run ApiEnrollist with the request built by getNewcomersEnrollist(2). The
     * reply comes back to taskFinished on this fragment.
     */
    @Override
    public void OnRefreshListener() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiEnrollist, DataLoader.getInstance()
                .getNewcomersEnrollist(2), this);
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnReMoreListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first reply has arrived, so the first load is left to startRefresh in
        // getHeaderView. After that, each return to the screen refreshes the header data.
        if (!isFirstLoading)
            OnRefreshListener();
    }

    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        // A login change only sets the refresh flag here; the header itself is rebuilt by a later
        // refresh.
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsNeedRefresh = true;
        }
    }

    @Override
    protected void eventHandle(EventMessage message) {

    }

    /**
     * Callback for ApiEnrollist. It first ends the pull-to-refresh and any progress dialog,
     * whatever the outcome.
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The fragment may be detached by the time the task ends, so nothing touches views without
        // an activity.
        if (mActivity == null) return;
        // First reply of any kind: reveal the header that getHeaderView left hidden.
        if (mHeaderView != null) mHeaderView.setVisibility(View.VISIBLE);

        if (mListView != null) mListView.complete();
        removeDialogCustom();

        // A failed task ends the whole host activity after a short toast with the failure message,
        // so the screen is never left half filled.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }
        // Handled the same way as an Exception, for results that are Error objects.
        if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiEnrollist: {
                // A reply that is not a JSONObject leaves mDataObj as it was, and the header is
                // drawn from the previous data.
                if (result instanceof JSONObject) mDataObj = (JSONObject) result;
                setHeaderViewData();
                setSelfServiceList();
                // Cleared only after the append, so setSelfServiceList sees true on the first
                // reply and false on every later one.
                isFirstLoading = false;
                break;
            }
        }
    }

    /**
     * Appends the reply's "selfservices" entries after the four local self-service icons, only on
     * the first load. For example, two entries on top of the four local ones give six icons, two
     * rows of four columns. A reply without that array ends in the caught JSONException and adds
     * nothing.
     */
    private void setSelfServiceList() {
        try {
            JSONArray selfServices = mDataObj.getJSONArray("selfservices");
            int size = selfServices.length();
            // The isFirstLoading guard keeps refreshes from onResume from adding the same entries
            // again.
            if (size > 0 && isFirstLoading) {
                for (int i = 0; i < size; i++) {
                    JSONObject obj = selfServices.getJSONObject(i);
                    String code = obj.optString("code");
                    String name = obj.optString("name");
                    EnrollBean bean = new EnrollBean();
                    bean.setId(code);
                    bean.setContent(name);
                    // Two-step lookup: the server code picks a slot, and the slot picks a local
                    // icon. "DGCS_005" gives slot 3, which is icon_shoujika. An unknown code keeps
                    // -1 and the bean gets no image path.
                    int pos = -1;
                    switch (code) {
                        case "DGCS_001":
                            pos = 0;
                            break;
                        case "DGCS_002":
                            pos = 1;
                            break;
                        case "DGCS_005":
                            pos = 3;
                            break;
                        case "ZDY_016":
                            pos = 2;
                            break;
                    }
                    // The default case leaves mImgPath null. ItemHolder.setup then takes its
                    // non-Integer branch and passes that null to the image loader as an address.
                    switch (pos) {
                        case 0:
                            bean.setImgPath(R.drawable.icon_huji);
                            break;
                        case 1:
                            bean.setImgPath(R.drawable.icon_dangan);
                            break;
                        case 2:
                            bean.setImgPath(R.drawable.icon_wupin);
                            break;
                        case 3:
                            bean.setImgPath(R.drawable.icon_shoujika);
                            break;
                        default:
                            break;
                    }
                    // The adapter shares this list object, so the new bean shows once
                    // notifyDataSetChanged is called, which happens once per appended entry.
                    mSelfServiceList.add(bean);
                    mSelfServiceAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates both grids with their fixed local entries. The first grid never changes; the second
     * later grows by the server entries.
     */
    private void initData(View headerView) {
        mRvEnrolInformation = (RecyclerView) headerView.findViewById(R.id.rv_enrol_information);
        mRvSelfService = (RecyclerView) headerView.findViewById(R.id.rv_self_service);

        // 初始化入学信息
        mEnrolInformationList = new ArrayList<>();
        // Entry-information grid: guide, flow and map, each with a local drawable id as its image.
        EnrollBean guideBean = new EnrollBean(ID_GROUP_GUIDE, R.drawable.icon_zhinan, getString(R.string.enrol_enroll_guide));
        mEnrolInformationList.add(guideBean);
        EnrollBean flowBean = new EnrollBean(ID_GROUP_FLOW, R.drawable.icon_liucheng, getString(R.string.enrol_enroll_flow));
        mEnrolInformationList.add(flowBean);
        EnrollBean mapBean = new EnrollBean(ID_GROUP_MAP, R.drawable.icon_ditu, getString(R.string.enrol_enroll_map));
        mEnrolInformationList.add(mapBean);
        mEnrolInformationAdapter = new EnrollAdapter(mActivity, mEnrolInformationList);
        // Four columns, so the three entries fill one row and leave one slot empty.
        GridLayoutManager informationLayoutManager = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL,
                false);
        mRvEnrolInformation.setLayoutManager(informationLayoutManager);
        mRvEnrolInformation.setAdapter(mEnrolInformationAdapter);
        // The tap position indexes mEnrolInformationList, which this grid's adapter shares.
        mRvEnrolInformation.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                EnrolFragment.this.onRvItemClick(mEnrolInformationList.get(position).getId(), position);
            }
        });

        // 初始化自助服务
        mSelfServiceList = new ArrayList<>();
        // Self-service grid: online consulting, green channel, delay report and yiban, in that
        // order, before any server entries.
        EnrollBean consultantBean = new EnrollBean(ID_GROUP_ONLINE_CONSULTANT, R.drawable.icon_zixun, getString(R
                .string.enrol_enroll_onlineconsultant));
        mSelfServiceList.add(consultantBean);
        EnrollBean greenChannelBean = new EnrollBean(ID_GROUP_GREEN_CHANNEL, R.drawable.icon_tongdao, getString(R.string
                .enrol_enroll_applyfor_greenchannel));
        mSelfServiceList.add(greenChannelBean);
        EnrollBean delayReportBean = new EnrollBean(ID_GROUP_DELAY_REPORT, R.drawable.icon_yanchi, getString(R.string
                .delay_report));
        mSelfServiceList.add(delayReportBean);
        EnrollBean yibanBean = new EnrollBean(ID_GROUP_YIBAN, R.drawable.icon_yiban, getString(R.string
                .enrol_enroll_yiban));
        mSelfServiceList.add(yibanBean);
        mSelfServiceAdapter = new EnrollAdapter(mActivity, mSelfServiceList);
        GridLayoutManager selfServiceLayoutManager = new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL,
                false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // In the list header the grid is measured against what is left of the list's height:
                // lay out every row, so the server entries added later show too.
                return Integer.MAX_VALUE / 4;
            }
        };
        mRvSelfService.setLayoutManager(selfServiceLayoutManager);
        mRvSelfService.setAdapter(mSelfServiceAdapter);
        // The position here indexes mSelfServiceList, which onRvItemClick relies on for the
        // server-defined entries.
        mRvSelfService.addOnItemTouchListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder) {
                EnrolFragment.this.onRvItemClick(mSelfServiceList.get(position).getId(), position);
            }
        });

    }

    /**
     * Switches the header to its logged-in look and draws the next-step area from mDataObj. It
     * runs after every ApiEnrollist reply, so each branch below sets the background, colour, text
     * and listener again.
     */
    public void setHeaderViewData() {
        if (mHeaderView == null)
            return;
        // Replaces the logged-out block with the user block on every successful reply.
        mHeaderView.findViewById(R.id.group_unlogin).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.group_usermsg).setVisibility(View.VISIBLE);
        // The default next-step text is the format filled with an empty name. It stays that way
        // when the reply has no usable "nextTache".
        if (mDataObj != null)
            ((TextView) mHeaderView.findViewById(R.id.tv_reminder)).setText(mDataObj.optString("info"));

        ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources()
                .getString(R.string.enrol_enroll_next), ""));

        // "nextTache" may be missing or not an object; in both cases the default text and styling
        // stay as set above.
        if (mDataObj == null || !mDataObj.has("nextTache"))
            return;

        JSONObject jsonObject = mDataObj.optJSONObject("nextTache");
        if (jsonObject == null)
            return;
        // A true "finish" hides the transact entry and turns the button into a finished state that
        // opens the step screen. With {"name": "X", "finish": false} the else branch shows the
        // next-step format filled with "X".
        if (jsonObject.optBoolean("finish", false)) {
            mHeaderView.findViewById(R.id.group_transact).setVisibility(View.GONE);
            mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_finish);
            ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(Color.parseColor("#2cc0bb"));
            ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(mActivity.getResources().getString
                    (R.string.enrol_enroll_finish));
            mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 查看状态
                    Intent intent = new Intent(mActivity, EnrolStepActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // Shown again because an earlier reply may have hidden it.
            mHeaderView.findViewById(R.id.group_transact).setVisibility(View.VISIBLE);
            mHeaderView.findViewById(R.id.tv_next_or_finish).setBackgroundResource(R.drawable.bg_enrol_next);
            ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setTextColor(getResources().getColor(R.color
                    .color_main_tone));
            ((TextView) mHeaderView.findViewById(R.id.tv_next_or_finish)).setText(String.format(mActivity.getResources
                    ().getString(R.string.enrol_enroll_next), jsonObject.optString("name")));
            mHeaderView.findViewById(R.id.tv_next_or_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //下一步
                }
            });
        }
    }

    /**
     * 所有RecyclView的Onclick，都会走到这里
     */
    private void onRvItemClick(String id, int clickPos) {
        // First step turns an entry id into a number, second step turns that number into an
        // action. The codes "DGCS_001", "DGCS_002", "ZDY_016" and "DGCS_005" give 7, 8, 9 and 10.
        // An id matching none keeps -1 and nothing happens.
        int direct = -1;
        switch (id) {
            case ID_GROUP_GUIDE:
                direct = 0;
                break;
            case ID_GROUP_FLOW:
                direct = 1;
                break;
            case ID_GROUP_MAP:
                direct = 2;
                break;
            case ID_GROUP_ONLINE_CONSULTANT:
                direct = 3;
                break;
            case ID_GROUP_GREEN_CHANNEL:
                direct = 4;
                break;
            case ID_GROUP_DELAY_REPORT:
                direct = 5;
                break;
            case ID_GROUP_YIBAN:
                direct = 6;
                break;
            case "DGCS_001":
                direct = 7;
                break;
            case "DGCS_002":
                direct = 8;
                break;
            case "DGCS_005":
                direct = 10;
                break;
            case "ZDY_016":
                direct = 9;
        }
        // Stays null for actions that show a dialog or start their own screen. Only a non-null
        // intent is started at the end.
        Intent intent = null;
        switch (direct) {
            case 0:
                intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                intent.putExtra("type", 2);
                break;
            case 1:
                intent = new Intent(mActivity, NewcomersInformBookActivity.class);
                intent.putExtra("type", 3);
                break;
            case 2:
                // Checks two map apps by package name. Both installed: the dialog offers both. One
                // installed: its flag alone is true. Neither: falls back to a web page.
                if (MapUtil.isAvilible(mActivity, "com.baidu.BaiduMap")) {
                    if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")) {
                        ChooseMapDialog d = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, true);
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        d.show();
                    } else {
                        ChooseMapDialog d = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, true, false);
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        d.show();
                    }
                } else {
                    if (MapUtil.isAvilible(mActivity, "com.autonavi.minimap")) {
                        ChooseMapDialog d = new ChooseMapDialog(mActivity, R.style.transparentFrameWindowStyle, false, true);
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        d.show();
                    } else {
                        // No map app: view a fixed web address through ACTION_VIEW instead of a
                        // dialog.
                        Uri uri = Uri.parse("http://f.amap.com/5cnnZ_01E5guI");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                }
                break;
            case 3:
                intent = new Intent(mActivity, OnlineConsultActivity.class);
                intent.putExtra("resourceType", 13);
                intent.putExtra("typeNum", DefineHandler.QAType_RXBL);
                break;
            case 4:
                intent = new Intent(mActivity, GreenChannelApplyActivity.class);
                intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
                break;
            case 5:
                intent = new Intent(mActivity, NewComersApplyforDetailsActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", mActivity.getResources().getString(R.string.enrol_enroll_apply));
                break;
            case 6:
                onStartLearnClick();
                break;
            // Cases 7 to 10 match only server codes, which setSelfServiceList adds only to
            // mSelfServiceList. So clickPos indexes that list and its entry name becomes the title
            // of the next screen.
            case 10:
                PhoneCardActivationActivity.startPhoneCardActivationActivity(mActivity, mSelfServiceList.get(clickPos)
                        .getContent(), id);
                break;
            case 9:
                PurchaseGoodsActivity.startPurchaseGoodsActivity(mActivity, mSelfServiceList.get(clickPos)
                        .getContent(), id);
                break;
            case 8:
                intent = new Intent(mActivity, FileManagementActivity.class);
                intent.putExtra("title", mSelfServiceList.get(clickPos).getContent());
                intent.putExtra("code", id);
                break;
            case 7:
                intent = new Intent(mActivity, AccountHandleActivity.class);
                intent.putExtra("title", mSelfServiceList.get(clickPos).getContent());
                intent.putExtra("code", id);
                break;
            default:
                break;
        }
        // Started from the host activity, not the fragment.
        if (null != intent) {
            mActivity.startActivity(intent);
        }
    }

    /** 处理点击易班学习业务 */
    private void onStartLearnClick() {
        // Opens the app with the given package if it is installed; otherwise asks the user whether
        // to open its download page.
        if (Utils.checkApkExist(mActivity, "com.yiban.app")) {
            Utils.forwardOtherApp(mActivity, "com.yiban.app");
        } else {
            showConfirmDialog(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
        }
    }

    /** 下载安装易班app */
    private void showConfirmDialog(String content) {
        // Yes dismisses the dialog and opens a fixed web address in the browser; no only dismisses
        // it.
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(mActivity, R.style.common_dialog);
        View view = View.inflate(mActivity, R.layout.dialog_comfirm_donation, null);
        ((TextView) view.findViewById(R.id.tv_tips_content)).setText(content);
        view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
                Utils.startBrowser(mActivity, "http://www.yiban.cn/mobile/index.html");
            }
        });
        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmdialog.dismiss();
            }
        });
        // The dialog closes only through one of its two buttons.
        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(view);
        confirmdialog.show();
    }

    /**
     * The only holder type the adapter creates; it binds one icon with its caption.
     */
    static class ItemHolder extends BaseViewHolder {
        TextView mTvEnroll;
        ImageView mIvEnroll;
        FrameLayout mFlEnrolItem;

        ItemHolder(View itemView) {
            super(itemView);
            mTvEnroll = (TextView) itemView.findViewById(R.id.tv_enroll);
            mIvEnroll = (ImageView) itemView.findViewById(R.id.iv_enroll);
            mFlEnrolItem = (FrameLayout) itemView.findViewById(R.id.fl_enrol_item);
        }

        @Override
        void setup(EnrollBean bean) {
            mTvEnroll.setText(bean.getContent());
            // mImgPath holds either a drawable resource id, used for every local entry, or an
            // image address string for the loader.
            if (bean.getImgPath() instanceof Integer) {
                // 本地资源
                mIvEnroll.setImageDrawable(mIvEnroll.getContext().getResources().getDrawable((Integer) bean
                        .getImgPath()));
            } else {
                // 网络资源
                ImageLoader.getInstance().displayImage((String) bean.getImgPath(), mIvEnroll);
            }
        }
    }

    /**
     * Base type for the adapter, so each holder binds a bean through setup.
     */
    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void setup(EnrollBean bean);
    }


    /**
     * Backs both grids. It keeps the list passed in, not a copy, so adding to mSelfServiceList and
     * then notifying shows the new entries.
     */
    static class EnrollAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private Context mContext;
        private List<EnrollBean> mEnrollList;

        EnrollAdapter(Context context, List<EnrollBean> noticeList) {
            mContext = context;
            mEnrollList = noticeList;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_newphase_enroll, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            holder.setup(mEnrollList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (null == mEnrollList) ? 0 : mEnrollList.size();
        }
    }

    /**
     * One grid entry: an id that onRvItemClick switches on, an image and a caption. Server entries
     * use the no-argument constructor and the setters.
     */
    static class EnrollBean {
        String mId;
        /**
         * Typed as Object because it holds either an Integer resource id or a String address;
         * ItemHolder.setup tells the two apart.
         */
        Object mImgPath;
        String mContent;

        EnrollBean() {
        }

        EnrollBean(String id, Object imgPath, String content) {
            mId = id;
            mImgPath = imgPath;
            mContent = content;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public Object getImgPath() {
            return mImgPath;
        }

        public void setImgPath(Object imgPath) {
            mImgPath = imgPath;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            mContent = content;
        }
    }
}
