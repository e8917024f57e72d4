/*
 * Shows a phone card activation step. On creation it requests the self-service item for the "code"
 * extra. taskFinished then loads the item's intro into the web view, keeps its Android link, and
 * shows either the unfinished button pair or the finished button, depending on completeStatus.
 * Tapping "finished" or "next time" sets mStatus to 1 or 0 and opens a confirm dialog, and
 * confirmClick sends that status in a save request. When the save reply arrives, status 1 switches
 * to the finished view and status 0 closes the screen.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.PhoneCardResultBean;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 手机卡激活页面
 */

public class PhoneCardActivationActivity extends BaseActivity implements ApplySubmitDialog.ConfirmCallback {

    private CustomWebView mCustomWebView;
    private RelativeLayout mRlPhoneCard;
    private Context mContext;
    private Button mBtnIFinished;
    private Button mBtnNextTime;
    private LinearLayout mLlUnfinished;
    private Button mBtnFinished;
    /**
     * 0:暂未激活 1:已激活
     */
    private int mStatus;
    /**
     * Null until the self-service reply arrives; until then, tapping the phone card row does
     * nothing.
     */
    private String mUrl;

    /**
     * Puts the title and code extras that initData reads back.
     */
    public static void startPhoneCardActivationActivity(Context context, String title, String code) {
        Intent intent = new Intent(context, PhoneCardActivationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_card_activation);
        mContext = this;
        // initView must run before setWidgetListener, because the listeners are attached to the
        // views it looks up.
        initView();
        initData();
        setWidgetListener();
    }

    private void initView() {
        mCustomWebView = (CustomWebView) findViewById(R.id.custom_webView);
        mRlPhoneCard = (RelativeLayout) findViewById(R.id.rl_phone_card);
        mBtnIFinished = (Button) findViewById(R.id.btn_i_finished);
        mBtnNextTime = (Button) findViewById(R.id.btn_next_time);
        mLlUnfinished = (LinearLayout) findViewById(R.id.ll_unfinished);
        mBtnFinished = (Button) findViewById(R.id.btn_finished);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            setTitleText(title);
            String code = intent.getStringExtra("code");
            // Shows the loading dialog; taskFinished removes it on every reply, before any early
            // return.
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService, DataLoader.getInstance().getEnrolGetEnrolParamsCode(code), this);
        }
    }

    private void setWidgetListener() {
        mBtnIFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showDialog, because the dialog's prompt is chosen from mStatus and
                // confirmClick later sends the same value.
                mStatus = 1;
                showDialog();
            }
        });
        mBtnNextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = 0;
                showDialog();
            }
        });
        mRlPhoneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers both a null link (reply not yet received) and an empty one.
                if (TextUtils.isEmpty(mUrl))
                    return;
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void showDialog() {
        // Only 1 picks the confirm prompt; 0 picks the "next time" prompt.
        String text = mStatus == 1 ? getString(R.string.whether_confirm) : getString(R.string.whether_next_time);
        ApplySubmitDialog applySubmitDialog = new ApplySubmitDialog(mContext, text, getString(R.string.yes2), getString(R.string.no), this);
        applySubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        applySubmitDialog.show();
    }

    private void startSaveDataTask(int status) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The chosen status goes under this key. For example, pressing "next time" and
            // confirming sends {"recieveStatus":0}.
            jsonObject.put("recieveStatus", status);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiSaveData,
                    DataLoader.getInstance().getSaveEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code"), jsonObject), this);
        } catch (JSONException e) {
            // put is the only call that can throw here, and it runs before showDialogCustom, so a
            // failure sends nothing and leaves no dialog showing.
            e.printStackTrace();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean result) {
        super.taskFinished(taskType, object, result);
        // Runs before the early returns so that error replies also close the loading dialog.
        removeDialogCustom();
        if (object == null)
            return;
        // Error, Exception and String replies are each shown as a toast and stop here; only other
        // objects reach the switch.
        if (object instanceof Error) {
            Error error = (Error) object;
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (object instanceof Exception) {
            Exception exception = (Exception) object;
            Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (object instanceof String) {
            Toast.makeText(mContext, (String) object, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_EnrolGetSelfService:
                // The reply is parsed from its string form, so its toString must be JSON matching
                // PhoneCardResultBean.
                PhoneCardResultBean phoneCardResultBean = new Gson().fromJson(String.valueOf(object), PhoneCardResultBean.class);
                PhoneCardResultBean.ItemBean item = phoneCardResultBean.getItem();
                // Only 0 shows the unfinished pair; any other value, for example 1 or 2, shows the
                // finished button.
                if (item.getCompleteStatus() == 0) {
                    mLlUnfinished.setVisibility(View.VISIBLE);
                    mBtnFinished.setVisibility(View.GONE);
                } else {
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                }
                mCustomWebView.loadUrlHtml(mContext, item.getIntro());
                mUrl = item.getAndroidUrl();
                break;
            case TaskOrMethod_ApiSaveData:
                // mStatus still holds the choice made before the dialog. A value of 1 shows
                // success and the finished view, while 0 leaves the screen.
                if (mStatus == 1) {
                    Toast.makeText(mContext, R.string.activating_success, Toast.LENGTH_LONG).show();
                    mLlUnfinished.setVisibility(View.GONE);
                    mBtnFinished.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * ApplySubmitDialog calls this on confirm, and it sends whichever status the last button press
     * stored.
     */
    @Override
    public void confirmClick() {
        startSaveDataTask(mStatus);
    }
}
