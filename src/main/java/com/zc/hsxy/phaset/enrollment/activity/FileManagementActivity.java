/*
 * Lets the user choose how a file is handled (collect it in person, have it mailed, or another way
 * with a written note) and submit that choice. onCreate asks for the current record using the
 * "code" extra, and taskFinished stores the returned "item" in resultData before setupView draws
 * it. Taps on the three options go through onCheckClick, which sets dealStatus and the icons.
 * Submit checks the choice before showing a confirm dialog, and startSaveDataTask sends the save
 * request. When the save result arrives, resultData is updated in place and the page is redrawn
 * read-only without fetching again.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagementActivity extends EnrollManageActivity {

    View mCheckBringSelfView;  // 自行领取checkIcon
    View mCheckEMSView;        // 邮寄checkIcon
    View mCheckOtherView;      // 其他选框

    EditText mContentEditText; // 说明
    TextView mSubmitTV;        // 提交

    /**
     * Stays null until the load result carries an "item"; onCheckClick and setupView both return
     * early while it is null, so the options ignore taps until then.
     */
    JSONObject resultData;     // 请求返回的数据

    /**
     * The value -1 means nothing is chosen yet, and onSubmitClick refuses to go on while it holds.
     */
    private int dealStatus = -1; // 0 自领 1 EMS 2 其他

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_file_management);

        // The record is requested only when there is an intent, but initViews runs either way.
        if (getIntent() != null) {
            setTitleText(getIntent().getStringExtra("title"));
            String code = getIntent().getStringExtra("code");
            showDialogCustom(1001);
            // The reply comes back through taskFinished under TaskOrMethod_EnrolGetSelfService.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService,
                    DataLoader.getInstance().getEnrolGetEnrolParamsCode(code), this);
        }

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();

        mCheckBringSelfView = findViewById(R.id.check_bring_self);
        mCheckEMSView = findViewById(R.id.check_ems);
        mCheckOtherView = findViewById(R.id.check_other);
        mContentEditText = (EditText) findViewById(R.id.edittext_content);
        mSubmitTV = (TextView) findViewById(R.id.tv_submit);

        // Taps are taken on the check_view_* views, while the check_* views only show the ticked
        // or unticked icon.
        findViewById(R.id.check_view_bring_self).setOnClickListener(this);
        findViewById(R.id.check_view_ems).setOnClickListener(this);
        findViewById(R.id.check_view_other).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        // Submit starts out selected, and onSubmitClick acts only while it is; updateEditIcon sets
        // it from eidtModel once a completed record is shown.
        mSubmitTV.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches edit mode through the inherited changeEditUI.
            case R.id.textview_publish: { // 切换编辑状态
                changeEditUI();
                break;
            }
            case R.id.check_view_bring_self: { //自行领取
                onCheckClick(0);
                break;
            }
            case R.id.check_view_ems: {//邮寄
                onCheckClick(1);
                break;
            }
            case R.id.check_view_other: {
                onCheckClick(2);
                break;
            }
            case R.id.tv_submit: {
                onSubmitClick();
                break;
            }
        }
    }

    /**
     * Does nothing while submit is not selected; otherwise a tip is chosen, and with no tip the
     * confirm dialog is shown. For example, "   " under option 2 becomes "" after spaces are
     * removed, so the blank-note tip is shown. Only spaces are removed, so a note made only of
     * tabs or newlines passes.
     */
    private void onSubmitClick() {
        if (mSubmitTV.isSelected()) {
            String tips = null;
            //判断
            if (dealStatus == -1) {
                tips = getString(R.string.entroll_file_management_tips);
            } else if (dealStatus == 2) {
                String content = mContentEditText.getText().toString();
                if (content == null || content.length() == 0 || content.replaceAll(" ", "").length() == 0) {
                    tips = getString(R.string.entroll_file_management_other_hits);
                }
                // This check runs after the blank check and overwrites its tip, so 201 spaces give
                // the too-long tip and not the blank one.
                if (content.length() > 200) {
                    tips = getString(R.string.entroll_file_management_other_max_hits);
                }
            }

            if (tips != null) {
                Toast.makeText(FileManagementActivity.this,
                        tips, Toast.LENGTH_SHORT).show();
            } else {
                showConfirmDialog(R.string.sponsor_donation__dialog_confirm);
            }
        }
    }

    /**
     * Sends {"dealStatus": n}, and adds "how" with the note text only when n is 2; the id and code
     * come from the intent extras. A JSONException is only printed, and no request is sent.
     */
    @Override
    protected void startSaveDataTask() {
        try {
            JSONObject data = new JSONObject();
            data.put("dealStatus", dealStatus);

            if (dealStatus == 2) {
                data.put("how", mContentEditText.getText().toString());
            }

            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData,
                    DataLoader.getInstance().getSaveEnrolParams(getIntent().getStringExtra("id"),
                            getIntent().getStringExtra("code"), data), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 自行领取。
     * 1 邮寄。
     * 2 其他。
     *
     * @param type
     */
    private void onCheckClick(int type) {

        // Taps are ignored before the record loads, and also for a completed record
        // (completeStatus 1) while edit mode is off.
        if (resultData == null || (resultData.optInt("completeStatus") == 1
                && !eidtModel)) {
            return;
        }

        dealStatus = type;

        if (type == 0) {
            mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else if (type == 1) {
            mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_fang);
            mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        }

        // The note field is shown only for option 2, the other way.
        mContentEditText.setVisibility(type==2?View.VISIBLE:View.GONE);
    }

    @Override
    protected void setupView() {
        // Submit becomes visible for any loaded record, and the "explain" HTML is always loaded
        // into the web view. The stored choice is restored only when completeStatus is 1, and the
        // edit button is hidden if the record has expired.
        if (resultData == null) return;

        mSubmitTV.setVisibility(View.VISIBLE);
        if (resultData.optInt("completeStatus") == 1) {
            eidt_tv.setVisibility(resultData.optBoolean("isExpire")?View.GONE:View.VISIBLE);
            // optInt returns 0 when the key is missing, which would show collect-in-person as
            // chosen.
            dealStatus = resultData.optInt("dealStatus");
            updateEditIcon(dealStatus);
        }

        mWebView.loadUrlHtml(FileManagementActivity.this, resultData.optString("explain"));
    }

    /**
     * Edit mode ticks the chosen option with the same icon onCheckClick uses, and read-only mode
     * uses a different one. Any value other than 0 or 1 falls to the last branch, which also puts
     * the saved "how" text in tv_other. Submit's text, background, colour and selected state
     * follow eidtModel, so in read-only mode submit is not selected and onSubmitClick ignores it.
     */
    private void updateEditIcon(int dealStatus) {
        int id = eidtModel?R.drawable.icon_gouxuan_fang:R.drawable.icon_gouxuan_per_fang;
        if (dealStatus == 0) { // 自行领取
            mCheckBringSelfView.setBackgroundResource(id);
            mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else if (dealStatus == 1) { // 邮寄
            mCheckEMSView.setBackgroundResource(id);
            mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckOtherView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
        } else {
            mCheckOtherView.setBackgroundResource(id);
            mCheckEMSView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);
            mCheckBringSelfView.setBackgroundResource(R.drawable.icon_gouxuan_nor_fang);

            TextView textView = (TextView) findViewById(R.id.tv_other);
            textView.setText(resultData.optString("how"));
        }
        mSubmitTV.setText(getString(eidtModel?R.string.commit:R.string.finished));
        mSubmitTV.setBackgroundResource(eidtModel? R.drawable.selector_red_job
                :R.drawable.account_handle_button_finish);
        mSubmitTV.setTextColor(Color.parseColor(eidtModel? "#ffffff":"#909090"));
        mSubmitTV.setSelected(eidtModel);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSaveCache) {
        super.taskFinished(taskType, result, isSaveCache);
        // Nothing below runs when the inherited httperror flag is set.
        if (httperror) return;

        switch (taskType) {

            case TaskOrMethod_EnrolGetSelfService: {
                // 入学信息列表请求结果回执
                if ((result instanceof JSONObject)) {
                    JSONObject jsonObject = (JSONObject) result;
                    // With no "item", resultData stays null and the options stay inert.
                    if (jsonObject.has("item")) {
                        resultData = jsonObject.optJSONObject("item");
                        setupView();
                    }
                }
                break;
            }
            case TaskOrMethod_ApiSaveData: {
                try {
                    // Writes the values just saved into resultData so setupView can show the
                    // completed state. Rewriting isExpire with its own optBoolean turns a missing
                    // key into false. "how" is stored whatever option was chosen.
                    resultData.put("isExpire", resultData.optBoolean("isExpire"));
                    resultData.put("completeStatus", 1);
                    resultData.put("dealStatus", dealStatus);
                    resultData.put("how", mContentEditText.getText().toString());

                    // Edit mode must be off before setupView so updateEditIcon draws the read-only
                    // icons and an unselected submit.
                    eidtModel = false;
                    setupView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // RESULT_OK is set after a save reply even if updating resultData threw.
                setResult(RESULT_OK);
                Toast.makeText(
                        FileManagementActivity.this,
                        getString(R.string.information_report_toast_submit),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the resume to the web view's own onCusResume.
        if (mWebView != null) {
            mWebView.onCusResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Hands the pause to the web view's own onCusPause.
            mWebView.onCusPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is hidden, removed from mMainLayout and cleared of child views before
        // destroy is called on it.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            if (mMainLayout != null) {
                mMainLayout.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }
}
