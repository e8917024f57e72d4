/*
 * Shows one enrollment item where the user answers yes or no and submits the answer. onCreate
 * requests the item by the intent's "code" extra, and taskFinished stores its "item" object in
 * resultData before setupView draws the completion state, the edit button and the HTML
 * explanation. Taps on the two check rows set dealStatus, and the startSaveDataTask override posts
 * it with the intent's "id" and "code". After a save, resultData is patched locally and redrawn
 * rather than fetched again.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户处理界面
 */

public class AccountHandleActivity extends EnrollManageActivity {

    /**
     * Current answer: 0 for the no row, 1 for the yes row, and -1 until one is chosen or restored;
     * onSubmitClick refuses to continue while it is -1.
     */
    private int dealStatus = -1;

    View mCheckNOView;
    View mCheckYESView;
    TextView mSubmitTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_account_handle);

        Intent intent = getIntent();
        if (null != intent) {
            setTitleText(getIntent().getStringExtra("title"));
            String code = getIntent().getStringExtra("code");
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService,
                    DataLoader.getInstance().getEnrolGetEnrolParamsCode(code), this);
        }
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCheckNOView = findViewById(R.id.account_handle_check_no);
        mCheckYESView = findViewById(R.id.account_handle_check_yes);
        mSubmitTV = (TextView) findViewById(R.id.tv_submit);
        // Clicks go to this activity's onClick; the submit button starts selected so a record that
        // has never been completed can be submitted.
        findViewById(R.id.account_view_handle_check_no).setOnClickListener(this);
        findViewById(R.id.account_view_handle_check_yes).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        mSubmitTV.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_view_handle_check_no:
                onCheckClick(0);
                break;
            case R.id.account_view_handle_check_yes:
                onCheckClick(1);
                break;
            case R.id.textview_publish:
                changeEditUI();
                break;
            case R.id.tv_submit:
                onSubmitClick();
                break;
        }
    }

    @Override
    protected void setupView() {
        // Nothing is drawn until the item has loaded. A completeStatus of 1 marks a submitted
        // record: the edit button shows only when isExpire is false, and the saved dealStatus is
        // restored and drawn, while other records keep their icons as they are.
        if (null == resultData) return;
        mSubmitTV.setVisibility(View.VISIBLE);
        if (1 == resultData.optInt("completeStatus")) {
            eidt_tv.setVisibility(resultData.optBoolean("isExpire") ? View.GONE : View.VISIBLE);
            dealStatus = resultData.optInt("dealStatus");
            updateEditIcon(dealStatus);
        }
        mWebView.loadUrlHtml(this, resultData.optString("explain"));
    }

    private void updateEditIcon(int dealStatus) {
        // The chosen row gets the active icon in edit mode and a dimmed one otherwise, and any
        // status other than 1, including -1, marks the no row. For example dealStatus 0 with
        // eidtModel false gives the no row the per icon, the yes row the nor icon, and a grey
        // "finished" button that is not selected, so onSubmitClick ignores taps on it.
        int post = eidtModel ? R.drawable.icon_gouxuan_fang : R.drawable.icon_gouxuan_per_fang;

        if (1 == dealStatus) {
            mCheckYESView.setBackgroundResource(post);
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckNOView.setBackgroundResource(post);
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        }

        mSubmitTV.setText(getString(eidtModel ? R.string.commit : R.string.finished));
        mSubmitTV.setBackgroundResource(eidtModel ? R.drawable.selector_red_job : R.drawable.account_handle_button_finish);

        mSubmitTV.setTextColor(Color.parseColor(eidtModel ? "#ffffff" : "#909090"));
        mSubmitTV.setSelected(eidtModel);
    }

    private void onCheckClick(int dealStatus) {
        // && binds tighter than ||, so taps are ignored before the item loads, or when the record
        // is completed and not in edit mode.
        if (null == resultData || 1 == resultData.optInt("completeStatus") && !eidtModel) return;
        this.dealStatus = dealStatus;

        if (1 == dealStatus) {
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckNOView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckYESView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        }
    }

    private void onSubmitClick() {
        if (!mSubmitTV.isSelected()) return;
        if (-1 == dealStatus) {
            Toast.makeText(this, getString(R.string.entroll_account_handle_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        showConfirmDialog(R.string.entroll_account_handle_dialog_confirm);
    }


    @Override
    protected void startSaveDataTask() {
        try {
            // The payload is only {"dealStatus": n}; the intent's id and code identify the record
            // being saved.
            JSONObject dataJson = new JSONObject();
            dataJson.put("dealStatus", dealStatus);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData,
                    DataLoader.getInstance().getSaveEnrolParams(getIntent().getStringExtra("id"),
                            getIntent().getStringExtra("code"), dataJson), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCancelled) {
        super.taskFinished(taskType, result, isCancelled);
        // httperror is a base-class flag read after super.taskFinished; when it is set, neither
        // task's result is used.
        if (httperror) return;
        switch (taskType) {
            case TaskOrMethod_EnrolGetSelfService:
                // Only a JSONObject holding an "item" key replaces resultData; any other result
                // leaves it unchanged.
                if (result instanceof JSONObject && ((JSONObject) result).has("item")) {
                    resultData = ((JSONObject) result).optJSONObject("item");
                    setupView();
                }
                break;

            case TaskOrMethod_ApiSaveData:
                try {
                    // Rewriting isExpire through optBoolean stores false when the key was absent.
                    // Setting completeStatus to 1 and clearing eidtModel before setupView makes it
                    // draw the finished, read-only state.
                    resultData.put("isExpire", resultData.optBoolean("isExpire"));
                    resultData.put("completeStatus", 1);
                    resultData.put("dealStatus", dealStatus);
                    eidtModel = false;
                    setupView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK);
                Toast.makeText(AccountHandleActivity.this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mWebView) {
            mWebView.onCusResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWebView) {
            mWebView.onCusPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            // The web view is hidden and removed from mMainLayout, when that layout exists, before
            // its children are cleared and it is destroyed.
            mWebView.setVisibility(View.GONE);
            if (null != mMainLayout) {
                mMainLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

}
