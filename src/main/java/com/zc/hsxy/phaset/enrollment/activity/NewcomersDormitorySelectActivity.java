/*
 * Drives a step-by-step dormitory picker for a new student: it fetches the enrolment item, fills a
 * header with the student's details and shows a layout chosen by the item's status, then lets the
 * user pick check-in type, building, floor, room and bed in that order. Each level's options come
 * from a list request whose result lands in taskFinished, which opens the options popup for the
 * level matching how many ids are already chosen. Chosen ids build up in requestParams and are
 * joined into the "p" entry of params; clicking a level first resets that level and every level
 * below it. Saving sends the bed id, then reloads the enrolment item so the finished state is
 * shown.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.priledor.CustomWebView;
import com.priledor.NewcomersInformation;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.alumnus_center.widget.BaseTransparentDialog;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the submit dialog's confirm callback so that confirmClick sends the save request once
 * the user agrees.
 */
public class NewcomersDormitorySelectActivity extends BaseActivity implements ApplySubmitDialog.ConfirmCallback{

    private CustomWebView mCustomWebView;
    private NewcomersInformation information;
    private JSONObject mUserInfoObj;
    /**
     * Holds the "item" object from the enrolment response; it stays null until that response
     * arrives, and handleDormMessage does nothing while it is null.
     */
    private JSONObject itemJsonObj;
    private Context mContext;
    /**
     * Created on first use and reused for every level, with its picker data and listeners replaced
     * on each show.
     */
    private OptionsPopupWindow mOptionsPopup;
    /**
     * 当前选择的层级：5入住类型，4宿舍楼，3楼层，2房间，1床位
     */
    private int selecteType = 5;
    /**
     * Id of the chosen bed, set only by a pick made while requestParams already holds three ids,
     * and cleared whenever the bed level or any level above it is reset. Saving is refused while
     * it is null.
     */
    private String bedId = null;
    /**
     * Request body for the list call: "type" holds the 1-based index of the chosen check-in type
     * and "p" the comma-joined ids in requestParams. Rebuilt as an empty map every time initEvent
     * runs.
     */
    private HashMap<String, Object> params;
    /**
     * Ordered ids of the chosen building, floor and room; its size, 0 to 3, tells which level the
     * next list result belongs to.
     */
    private List<String> requestParams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        setContentView(R.layout.activity_enrollment_dormitory_select);

        // The whole content stays hidden until the enrolment item arrives and init has filled it
        // in.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        mCustomWebView = (CustomWebView) findViewById(R.id.webView);
        String title= getIntent().getStringExtra("title");
        if(!TextUtils.isEmpty(title))
            setTitleText(title);

        // Opens the custom dialog that taskFinished removes when the request returns.
        showDialogCustom(1001);
        // Picks the parameter builder by which extras exist: both code and id, code only, or
        // otherwise id alone.
        if (getIntent().getStringExtra("code")!=null&&getIntent().getStringExtra("id")!=null){
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol,
                    DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),getIntent().getStringExtra("code")),NewcomersDormitorySelectActivity.this);
        }else if (getIntent().getStringExtra("code")!=null){
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol,
                    DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")),NewcomersDormitorySelectActivity.this);
        }else {
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol,
                    DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id")),NewcomersDormitorySelectActivity.this);
        }
    }
    /**
     * Runs after each enrolment response, including the reload after saving, so listeners and
     * views are set up again from the latest item.
     */
    private void init(){
        if(itemJsonObj!=null&&itemJsonObj.has("name"))
        setTitleText(itemJsonObj.optString("name"));
        this.initUserData();
        this.handleDormMessage();
        this.initEvent();
    }

    private void initEvent() {
        // Check-in type labels come from a string array resource; the picked position plus one
        // becomes the "type" value.
        final List<String> types = Arrays.asList(getResources().getStringArray(R.array.dorm_type));
        params = new HashMap<>();

        findViewById(R.id.ll_dorm_checkin_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset happens before the picker opens, so earlier choices are dropped even
                // if the user then cancels.
                resetParamsAndUI(5);
                selecteType = 5;
                //入住类型选择
                showDormSelectWindow(types, R.id.tv_dorm_checkin_type, "type",null);
            }
        });

        findViewById(R.id.ll_dorm_checkin_dorm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetParamsAndUI(4);
                selecteType = 4;
                // After resetParamsAndUI(4) requestParams is always empty, so in effect this only
                // checks that a check-in type has been picked.
                if (params.containsKey("type") && requestParams.size() == 0) {
                    loadDatas();
                } else {
                    toast("\u8bf7\u5148\u9009\u62e9\u5165\u4f4f\u7c7b\u578b");
                }
            }
        });

        findViewById(R.id.ll_dorm_checkin_floor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //宿舍－楼层选择
                resetParamsAndUI(3);
                selecteType = 3;
                // resetParamsAndUI(3) has trimmed requestParams to at most the building id, so a
                // size of 1 means a building was chosen and the floor list can be requested.
                if (params.containsKey("p") && requestParams.size() == 1) {
                    loadDatas();
                } else {
                    toast("\u8bf7\u5148\u5b8c\u6210\u524d\u9762\u7684\u9009\u62e9");
                }
            }
        });

        findViewById(R.id.ll_dorm_checkin_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //宿舍房间选择
                resetParamsAndUI(2);
                selecteType = 2;
                // resetParamsAndUI(2) keeps at most the building and floor ids, so a size of 2
                // means both were chosen and the room list can be requested.
                if (params.containsKey("p") && requestParams.size() == 2) {
                    loadDatas();
                } else {
                    toast("\u8bf7\u5148\u5b8c\u6210\u524d\u9762\u7684\u9009\u62e9");
                }
            }
        });

        findViewById(R.id.ll_dorm_checkin_bed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //床号选择
                resetParamsAndUI(1);
                selecteType = 1;
                // Resetting the bed leaves the ids untouched, so a size of 3 means building, floor
                // and room are all chosen.
                if (params.containsKey("p") && requestParams.size() == 3) {
                    loadDatas();
                } else {
                    toast("\u8bf7\u5148\u5b8c\u6210\u524d\u9762\u7684\u9009\u62e9");
                }
            }
        });

        findViewById(R.id.btn_dorm_checkin_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button submits the bed or, once status 1 has relabelled it, hands off
                // to another app; comparing its label with that string decides which.
                if (((Button)view).getText().toString().equalsIgnoreCase(getString(R.string.forward_yiban))){
                    // If the app with this package name is installed it is opened; otherwise a
                    // dialog offers its download page in the browser.
                    if (Utils.checkApkExist(NewcomersDormitorySelectActivity.this,"com.yiban.app")){
                        Utils.forwardOtherApp(NewcomersDormitorySelectActivity.this,"com.yiban.app");
                    }else {
                        showConfirmDialog();
                    }
                    return;
                }
                //需要提交选择好的bedId，然后返回成功即可进行下一步
                if(bedId!=null) {
                    ApplySubmitDialog applySubmitDialog = new ApplySubmitDialog(mContext, getString(R.string.whether_confirm_submit), getString(R.string.confirm), getString(R.string.cancel), NewcomersDormitorySelectActivity.this);
                    applySubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    applySubmitDialog.show();
                }else {
                    toast("\u8bf7\u5b8c\u6210\u9009\u62e9");
                }
            }
        });
    }

    /**
     * Asks whether to open the missing app's download page in a browser; the dialog cannot be
     * dismissed by touching outside it.
     */
    private void showConfirmDialog() {
        final BaseTransparentDialog confirmdialog = new BaseTransparentDialog(this, R.style.common_dialog);
        View view1 = View.inflate(this, R.layout.dialog_comfirm_donation, null);
        TextView tip_content = (TextView) view1.findViewById(R.id.tv_tips_content);
        tip_content.setText(getString(R.string.entroll_entrance_education_dialog_install_app_confirm));
        view1.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmdialog.dismiss();
                Utils.startBrowser(NewcomersDormitorySelectActivity.this,"http://www.yiban.cn/mobile/index.html");
            }
        });
        view1.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmdialog.dismiss();
            }
        });

        confirmdialog.setCanceledOnTouchOutside(false);
        confirmdialog.setView(view1);
        confirmdialog.show();

    }

    /**
     * Resets the given level and every level below it, since each case falls through to the next:
     * 5 clears everything, 4 drops all ids and "p", 3 keeps only the building id, 2 keeps the
     * building and floor ids, and 1 only clears the bed. Afterwards "p" is rebuilt from the ids
     * that remain, and the roommate panel is hidden unless the bed level was the one reset.
     */
    private void resetParamsAndUI(int selecteType){
        switch (selecteType){
            case 5://选择起点
                ((TextView)findViewById(R.id.tv_dorm_checkin_type)).setText(R.string.dorm_select_origin);
                params.clear();
                requestParams.clear();
            case 4://选择宿舍楼
                ((TextView)findViewById(R.id.tv_dorm_checkin_dorm)).setText(R.string.dorm_select_origin);
                requestParams.clear();
                if (params.containsKey("p"))
                    params.remove("p");
            case 3://选择楼层
                ((TextView)findViewById(R.id.tv_dorm_checkin_floor)).setText(R.string.dorm_select_origin);
                // Keeps only the first id by removing a copy of the list that lacks it: for [a, b,
                // c] the copy is [b, c] and requestParams becomes [a].
                if (requestParams.size()>1){
                    List<String> list = new ArrayList<>();
                    list.addAll(requestParams);
                    list.remove(requestParams.get(0));
                    requestParams.removeAll(list);
                }
            case 2://选择房间
                ((TextView)findViewById(R.id.tv_dorm_checkin_room)).setText(R.string.dorm_select_origin);
                // Keeps the first two ids the same way: [a, b, c] becomes [a, b].
                if (requestParams.size()>2){
                    List<String> list = new ArrayList<>();
                    list.addAll(requestParams);
                    list.remove(requestParams.get(0));
                    list.remove(requestParams.get(1));
                    requestParams.removeAll(list);
                }
            case 1://选择床
                ((TextView)findViewById(R.id.tv_dorm_checkin_bed)).setText(R.string.dorm_select_origin);
                bedId = null;
        }
        // For levels 3 and below "p" is rewritten from the trimmed ids, e.g. "a" after resetting
        // the floor; levels 4 and 5 have already removed "p".
        if (selecteType<=3&&requestParams.size()!=0)
        params.put("p", getRequestParamsString());
        // Resetting the bed passes an empty string, which leaves the roommate panel as it is, so
        // it stays shown while a bed is picked; any other level hides it.
        updateDormateData(selecteType==1,"");
    }

    /**
     * 按当前参数加载宿舍列表
     */
    private void loadDatas(){
        showDialogCustom(1001);
        // params carries "type" and, once a building is chosen, "p"; the result is handled in the
        // EnrolDormList case of taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormList,
                params, this);
    }

    /**
     * 选择房间后，查询已选宿舍信息
     */
    private void loadDormate(){
        showDialogCustom(1001);
        // Sends the comma-joined building, floor and room ids; the reply text fills the roommate
        // panel.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiDormate,
                DataLoader.getInstance().getEnrolDormateParams(getRequestParamsString()), this);
    }

    /**
     * Shows the options popup at the bottom over the view resId. On a pick it writes the label
     * into that view; for "type" it stores the index and loads the building list straight away,
     * and for "p" it appends the picked object's id, or stores it as the bed id once three ids
     * exist. jsonArray must line up with mDatas by position.
     */
    private void showDormSelectWindow(final List<String> mDatas, final int resId, final String selectType, final JSONArray jsonArray){
        if (mOptionsPopup==null){
            mOptionsPopup = new OptionsPopupWindow(this);
        }
        mOptionsPopup.setPicker(mDatas);
        // Every show starts at the first option rather than at the previous pick.
        mOptionsPopup.setSelectOptions(0);
        mOptionsPopup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                ((TextView)findViewById(resId)).setText(mDatas.get(option1));
                if (!TextUtils.isEmpty(selectType)) {
                    if ("type".equalsIgnoreCase(selectType)) {
                        // Stored 1-based, so the first entry becomes 1.
                        params.put(selectType, option1 + 1);
                        // Changing the type drops any building and lower choices before the
                        // building list is requested.
                        resetParamsAndUI(4);
                        if (params.containsKey("type") && requestParams.size() == 0) {
                            loadDatas();
                        }
                    }else if ("p".equalsIgnoreCase(selectType)){
                        if (jsonArray!=null){
                            JSONObject object = jsonArray.optJSONObject(option1);
                            if (object!=null){
                                // Example: with [a, b] picking room r gives [a, b, r] and "p" =
                                // "a,b,r"; once three ids exist the pick is a bed and only bedId
                                // changes.
                                if (requestParams.size()<3) {
                                    requestParams.add(object.optString("id"));
                                    params.put(selectType, getRequestParamsString());
                                }else if(requestParams.size()==3){
                                    bedId = object.optString("id");
                                }
                            }
                            //选择房间后再请求dormate
                            if (selecteType==2){
                                loadDormate();
                            }
                        }
                    }
                }
                // The popup closes after any pick, even when no id was stored.
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {
            @Override
            public void onOptionsCancel() {
                mOptionsPopup.dismiss();
            }
        });
        mOptionsPopup.showAtLocation((View) findViewById(resId), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Joins the ids by adding a comma before each and then deleting the first character: [12, 34]
     * gives ",12,34" and then "12,34". Returns null when the list is empty.
     */
    @NonNull
    private String getRequestParamsString() {
        StringBuilder builder = new StringBuilder();
        if (requestParams!=null&&requestParams.size()>0) {
            for (String id : requestParams) {
                builder.append(",");
                builder.append(id);
            }
            if (builder.length() != 0) {
                builder.deleteCharAt(0);
            }
            return builder.toString();
        }
        return null;
    }


    /**
     * Lays out the page from the item's completeStatus: 0 shows a notice with no picker and no
     * button, 1 shows the assigned floor, room and bed and turns the button into the app hand-off,
     * and 2 shows the picker. Any other value leaves those views untouched. The item's "explain"
     * HTML is then loaded into the web view.
     */
    private void handleDormMessage() {
        if (itemJsonObj==null)return;
        ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_explain));

        int status = itemJsonObj.optInt("completeStatus");
        switch (status) {
            case 0://未完成提交报到
                // An "xxdm" intent extra of 3 selects a different notice text; a missing extra
                // reads as -1.
                if (getIntent().getIntExtra("xxdm",-1)==3)
                    ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_info11);
                else
                    ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_info10);
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);

                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
                information.setLeftButtonVisibility(View.GONE);
                information.setRightButtonVisibility(View.GONE);
                information.setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_no_finish));

                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_hint));
                break;
            case 1://完成
                if (getIntent().getIntExtra("xxdm",-1)==3) {
                    ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.enrol_dormitory_check_in_info2) + itemJsonObj.optString("floor") + "-" + itemJsonObj.optString("room") + "-" + itemJsonObj.optString("ch") + "\u5e8a");
                }else {
                    ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.enrol_dormitory_check_in_info8) +itemJsonObj.optString("floor") + "-" + itemJsonObj.optString("room") + "-" + itemJsonObj.optString("ch") + "\u5e8a\uff0c");
                    findViewById(R.id.tv_info1).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_info1)).setText(R.string.enrol_dormitory_check_in_info6);
                }
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.GONE);

                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                findViewById(R.id.btn_dorm_checkin_save).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.btn_dorm_checkin_save)).setText(getString(R.string.forward_yiban));
                ((TextView)findViewById(R.id.tv_desc_title)).setText(getString(R.string.enrol_hint));

                information.setLeftButtonText(getString(R.string.enrol_dormitory_check_in_next_finish));
                information.setLeftButtonTextColour(Color.parseColor("#45C8C4"));
                information.setLeftButtonBackground(R.drawable.shape_newcomers_transparent_blueline);
                // Reports success to the calling activity once the dormitory step is finished.
                setResult(Activity.RESULT_OK);
                break;
            case 2://未完成,宿舍选择
                findViewById(R.id.ll_dorm_select_status).setVisibility(View.GONE);
                findViewById(R.id.ll_dorm_select).setVisibility(View.VISIBLE);
                break;
        }
        String explain = itemJsonObj.optString("explain");
        mCustomWebView.loadUrlHtml(NewcomersDormitorySelectActivity.this, explain);

        // Both header buttons end up hidden whatever the status.
        information.setRightButtonVisibility(View.GONE);
        information.setLeftButtonVisibility(View.GONE);
    }

    /**
     * Fills the header from the cached user info: name, admission number and major, plus the photo
     * and college when those keys are present.
     */
    private void initUserData() {
        information = (NewcomersInformation) findViewById(R.id.information);
        // An intent "type" of 1 puts the header into its inform-book mode and shows the
        // inform_book view.
        if (getIntent().getIntExtra("type", 0) == 1) {
            information.isInformBook(true);
            findViewById(R.id.inform_book).setVisibility(View.VISIBLE);
        } else {
            information.isInformBook(false);
        }
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        if (mUserInfoObj != null) {
            information.setFirstText(mUserInfoObj.optString("xm"));
            information.setSecondText(String.format(getString(R.string.enrol_inform_book_number), mUserInfoObj.optString("lqh")));
            information.setThirdText(String.format(getString(R.string.enrol_inform_specialty), mUserInfoObj.optString("zymc")));
            String xxdm = DataLoader.getInstance().getUsetInfoKey("xxdm");
            if (xxdm.equalsIgnoreCase("2")){

            }else if (xxdm.equalsIgnoreCase("3")){

            }

            if (mUserInfoObj.has("gktx")) {
                information.setPicture(mUserInfoObj.optString("gktx"));
            }
            if (mUserInfoObj.has("yxmc")) {
                information.setFourthText(String.format(getString(R.string.enrol_belong_college), mUserInfoObj.optString("yxmc")));
            }
        }
    }

    /**
     * Shows the roommate panel with one 14sp dark text row per ";"-separated entry, each with a
     * 15dp top margin; "A;B" gives two rows. false hides the panel, and true with empty data
     * returns without changing anything.
     */
    private void updateDormateData(boolean isVisible, String data){
        if (!isVisible){
            findViewById(R.id.ll_selected_dormitory).setVisibility(View.GONE);
            return;
        }
        if (Utils.isTextEmpty(data))
            return;
        findViewById(R.id.ll_selected_dormitory).setVisibility(View.VISIBLE);
        ViewGroup viewParent = (ViewGroup) findViewById(R.id.ll_selected_dormitory_list);
        // Old rows are removed so that a new room's reply replaces the list instead of adding to
        // it.
        viewParent.removeAllViews();
        String[] strs = data.split(";");
        for (String str : strs) {
            TextView textView = new TextView(this);
            textView.setText(str);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(14);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, Utils.dipPx(this,15f), 0, 0);
            viewParent.addView(textView, params);
        }
    }

    /**
     * Handles every request result after removing the dialog; null results are ignored and Error
     * results are shown as a toast.
     */
    @Override
    public void taskFinished(TaskType taskType, Object obj, boolean isOk) {
        super.taskFinished(taskType, obj, isOk);
        removeDialogCustom();
        if (obj == null) {
            return;
        }
        if (obj instanceof Error) {
            Toast.makeText(NewcomersDormitorySelectActivity.this, ((Error) obj).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiGetEnrol:
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject.has("item"))
                        itemJsonObj = jsonObject.optJSONObject("item");
                }
                // init runs even when the response has no "item", in which case itemJsonObj keeps
                // its previous value.
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_EnrolDormSave:
                //校验成功，再次请求getEnrol获取宿舍信息并显示
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol,
                        DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),getIntent().getStringExtra("code")), this);
                break;
            case TaskOrMethod_ApiDormate:
                //显示已选宿舍信息
                boolean isVisiable = false;
                String data = "";
                if (obj instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)obj;
                    // The panel is shown only when "data" is a non-empty string.
                    if (jsonObject.has("data")&&!TextUtils.isEmpty(jsonObject.optString("data"))){
                        isVisiable = true;
                        data = jsonObject.optString("data");
                    }
                }
                updateDormateData(isVisiable,data);
                break;
            case TaskOrMethod_EnrolDormList:
                String tipMsg = "";
                JSONObject jsonObject1 = (JSONObject) obj;
                if (jsonObject1.has("data")) {
                    JSONArray object = jsonObject1.optJSONArray("data");
                    List<String> datas = transfromJson(object);
                    //得到相应的数组
                    switch (requestParams.size()){
                        case 3://切换显示bed
                            // An empty list shows a fixed toast and resets that level, so the user
                            // has to pick again.
                            if (object.length()==0){
                                toast("\u60a8\u6240\u9009\u7684\u5bbf\u820d\u5df2\u7ecf\u6ee1\u4e86");
                                resetParamsAndUI(1);
                                return;
                            }
                            showDormSelectWindow(datas,R.id.tv_dorm_checkin_bed,"p",object);
                            break;
                        case 2://切换显示room
                            if (object.length()==0){
                                toast("\u60a8\u6240\u9009\u7684\u5bbf\u820d\u5df2\u7ecf\u6ee1\u4e86");
                                resetParamsAndUI(2);
                                return;
                            }
                            showDormSelectWindow(datas,R.id.tv_dorm_checkin_room,"p",object);
                            break;
                        case 1://切换显示floor
                            if (object.length()==0){
                                toast("\u60a8\u6240\u9009\u7684\u5bbf\u820d\u5df2\u7ecf\u6ee1\u4e86");
                                resetParamsAndUI(3);
                                return;
                            }
                            showDormSelectWindow(datas,R.id.tv_dorm_checkin_floor,"p",object);
                            break;
                        case 0://切换显示dorm
                            if (object.length()==0){
                                toast("\u60a8\u6240\u9009\u7684\u5bbf\u820d\u5df2\u7ecf\u6ee1\u4e86");
                                resetParamsAndUI(4);
                                return;
                            }
                            showDormSelectWindow(datas,R.id.tv_dorm_checkin_dorm,"p",object);
                            break;
                    }
                } else {
                    //弹窗提示当前级别无数据;
                    switch (selecteType){
                        case 1://当前为床位请求，重置床位选择
                            resetParamsAndUI(1);
                            tipMsg = getString(R.string.enrol_dormitory_check_in_bed_id);
                            break;
                        case 2://当前为房间请求，重置房间及之后的选择
                            resetParamsAndUI(2);
                            tipMsg = getString(R.string.enrol_dormitory_check_in_dorm_room);
                            break;
                        case 3://当前为楼层请求，重置楼层及之后的选择
                            resetParamsAndUI(3);
                            tipMsg = getString(R.string.enrol_dormitory_check_in_dorm_floor);
                            break;
                        case 4://当前为宿舍楼请求，重置宿舍楼及之后的选择
                            resetParamsAndUI(4);
                            tipMsg = getString(R.string.enrol_dormitory_check_in_dorm);
                            break;
                        case 5://当前为入住类型，重置全部选择
                            resetParamsAndUI(5);
                            tipMsg = getString(R.string.enrol_dormitory_check_in_type);
                            break;
                    }

                    Utils.showMsgDialog(this,null, String.format(getString(R.string.no_dorm_data),tipMsg));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Maps each object's "name" to a label in array order, so popup positions match the JSON
     * objects passed alongside. Returns null for a null or empty array.
     */
    private List<String> transfromJson(JSONArray array) {
        List<String> dormitoryStr = null;
        if (array == null || array.length() == 0)
            return dormitoryStr;
        dormitoryStr = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dormitoryStr.add(object.optString("name"));
        }
        return dormitoryStr;
    }


    /**
     * Forwards the activity's resume to the web view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCustomWebView != null) {
            mCustomWebView.onCusResume();
        }

    }

    /**
     * Forwards the activity's pause to the web view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCustomWebView != null) {
            mCustomWebView.onCusPause(NewcomersDormitorySelectActivity.this);
        }
    }

    /**
     * After the activity's own teardown it hides the web view, detaches it from the inherited main
     * layout when there is one, clears its children and destroys it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCustomWebView != null){
            mCustomWebView.setVisibility(View.GONE);
            if (mMainLayout != null)
                mMainLayout.removeView(mCustomWebView);
            mCustomWebView.removeAllViews();
            mCustomWebView.destroy();
        }
    }

    /**
     * Called from the submit dialog: sends the chosen bedId, and the EnrolDormSave result triggers
     * a reload of the enrolment item.
     */
    @Override
    public void confirmClick() {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolDormSave,
                DataLoader.getInstance().getSaveBedSelectParams(bedId), this);
    }
}
