/*
 * Shows a delay-report application form: an introduction passed in the fragment arguments is
 * loaded into a web view, and the time, phone and reason fields are checked when the commit button
 * is clicked. A valid form opens a confirm dialog with this fragment as its callback, and
 * confirmClick then starts the GreenChannelSave task through DataLoader with this fragment as
 * listener. taskFinished receives the outcome: a failure is shown as a toast, and a success passes
 * the current field values and the introduction to the host activity's replaceFragment. The edit
 * texts are read again at each step rather than stored.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.widget.ApplySubmitDialog;

/**
 * 延期申报申请
 */
public class DelayReportApplyFragment extends BaseFragment implements ApplySubmitDialog.ConfirmCallback {
    /**
     * Root of the inflated layout; initView looks up every widget in it, so it must be set before
     * initView runs.
     */
    private View mView;
    private CustomWebView mCustomWebView;
    private EditText mEtTime;
    private EditText mEtPhone;
    private EditText mEtInfo;
    private Button mBtnCommit;
    /**
     * Introduction taken from the "introduce" argument and kept so it can be passed on after a
     * successful save; it stays null when the argument is missing.
     */
    private String mIntroduce;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept as the context for toasts, the dialog and the web view.
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_delay_report_apply, container, false);
        // initView must run before initData and setWidgetListener, because both use the widgets it
        // looks up.
        initView();
        initData();
        setWidgetListener();
        return mView;
    }

    private void initView() {
        mEtTime = (EditText) mView.findViewById(R.id.et_delay_time);
        mEtPhone = (EditText) mView.findViewById(R.id.et_phone);
        mEtInfo = (EditText) mView.findViewById(R.id.et_info);
        mCustomWebView = (CustomWebView) mView.findViewById(R.id.webView);
        mBtnCommit = (Button) mView.findViewById(R.id.btn_commit);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments or no "introduce" key, the web view stays empty and mIntroduce stays
        // null.
        if (bundle != null && bundle.containsKey("introduce")) {
            mIntroduce = bundle.getString("introduce");
            mCustomWebView.loadUrlHtml(mContext, mIntroduce);
        }
    }

    private void setWidgetListener() {
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (time, phone present, phone format, reason), and the
                // first failure shows a toast and returns, so one click shows at most one message.
                // The time is only checked for being blank after trimming, not parsed.
                if (TextUtils.isEmpty(mEtTime.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.delay_time_not_null), Toast.LENGTH_LONG).show();
                    return;
                }
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, R.string.phone_can_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Utils.isMobileNO(phone)) {
                    Toast.makeText(mContext, R.string.please_input_corrent_phone, Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mEtInfo.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.delay_reason_can_not_null, Toast.LENGTH_LONG).show();
                    return;
                }
                // Nothing is sent here; passing this fragment as the ConfirmCallback means the
                // request starts only when the user confirms and confirmClick is called.
                ApplySubmitDialog dialog = new ApplySubmitDialog(mContext, getString(R.string.whether_confirm_submit), getString(R.string.confirm), getString(R.string.cancel), DelayReportApplyFragment.this);
                // A transparent window background means only the dialog's own layout is drawn.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        });
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, final boolean cached) {
        super.taskFinished(taskType, result, cached);
        // Exception and Error results both call removeDialogCustom, show their message and return
        // before the task switch.
        if (result instanceof Exception) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Error) {
            removeDialogCustom();
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GreenChannelSave:
                removeDialogCustom();
                Toast.makeText(mContext, R.string.submit_success, Toast.LENGTH_LONG).show();
                // Values are read from the fields when the result arrives, not when the form was
                // submitted, so edits made while waiting are what get passed on.
                String phone = mEtPhone.getText().toString().trim();
                String info = mEtInfo.getText().toString().trim();
                String time = mEtTime.getText().toString().trim();
                ((NewComersApplyforDetailsActivity) getActivity()).replaceFragment(phone, info, time, mIntroduce);
                break;
            // Results of any other task type are ignored.
            default:
                break;
        }
    }

    @Override
    public void confirmClick() {
        // Fields are trimmed the same way as in validation; the result comes back through
        // taskFinished because this fragment is given as the listener.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GreenChannelSave,
                DataLoader.getInstance().getGreenChannelSaveParams(mEtPhone.getText().toString().trim(),
                        mEtInfo.getText().toString().trim(), 2, mEtTime.getText().toString().trim()), this);
    }
}
