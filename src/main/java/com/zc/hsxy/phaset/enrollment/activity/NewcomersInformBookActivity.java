/*
 * Shows an admission-notice step on the dormitory check-in layout, with that layout's jump button
 * hidden. onCreate displays a barcode image whose address comes from the stored user info, then
 * requests the enrolment record with the intent's "id" and "code". taskFinished keeps the reply's
 * "item" object, and initView fills the title, status text, background and web-view explanation
 * from it.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class NewcomersInformBookActivity extends BaseActivity {

    /**
     * The activity itself, passed to loadUrlHtml when the explanation is rendered.
     */
    private Context mContext;

    /**
     * 通知书
     */
    private LinearLayout mLlBarcodeTitle;
    private LinearLayout mLlBarcode;
    private ImageView mIvBarcode;
    private CustomWebView mCustomWebView;
    /**
     * Assigned only from a JSONObject reply that contains "item". While it is null, initView does
     * nothing.
     */
    private JSONObject itemJsonObj;
    private JSONObject mUserInfoObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_enrollment_dormitory_check_in);
        mLlBarcodeTitle = (LinearLayout) findViewById(R.id.ll_barcode_title);
        mLlBarcode = (LinearLayout) findViewById(R.id.ll_barcode);
        mIvBarcode = (ImageView) findViewById(R.id.image_code);
        mCustomWebView = (CustomWebView) findViewById(R.id.webView);
        // The shared layout has a dormitory jump button that this screen does not use.
        findViewById(R.id.btn_dorm_checkin_jump).setVisibility(View.GONE);
        showDialogCustom(1001);
        mUserInfoObj = DataLoader.getInstance().getUserInfoObj();
        // The barcode is shown before the request is sent, because it depends only on the stored
        // user info.
        ImageLoader.getInstance().displayImage(mUserInfoObj.optString("barcodeByLqh"), mIvBarcode, ImageLoaderConfigs.displayImageOptions);
        mLlBarcode.setVisibility(View.VISIBLE);
        mLlBarcodeTitle.setVisibility(View.VISIBLE);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(
                        getIntent().getStringExtra("id"),getIntent().getStringExtra("code")), this);
    }

    private void initView() {
        if (itemJsonObj == null)
            return;
        //标题
        setTitleText(itemJsonObj.optString("name"));
        // org.json's optInt returns 0 for a missing key, so a missing status gets the case 0 text.
        // Values other than 0, 1 and 2 leave the text and background as they were.
        int msgType = itemJsonObj.optInt("completeStatus");
        //信息描述
        switch (msgType) {
            case 0:
                ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_book3);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
                break;
            case 1:
                // Only status 1, the case that also uses the finish background, reports RESULT_OK
                // to the caller.
                setResult(RESULT_OK);
                ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_book);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_info)).setText(R.string.enrol_dormitory_check_in_book2);
                findViewById(R.id.ll_news_checkin_before_info).setBackgroundResource(R.drawable.bg_enrol_info_no);
                break;
        }
        //详情
        mCustomWebView.loadUrlHtml(mContext, itemJsonObj.optString("explain"));

    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean ret) {
        super.taskFinished(taskType, result, ret);
        // The dialog closes first, so null and Error replies also dismiss it.
        removeDialogCustom();
        if (result == null)
            return;
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_ApiGetEnrol:
                // A non-JSONObject reply, or one without "item", leaves itemJsonObj unchanged, and
                // initView then returns early if it is still null.
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    if (obj.has("item")) {
                        itemJsonObj = obj.optJSONObject("item");

                    }
                }
                initView();
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * 展示数据
     */
    private void initData() {
    }

}
