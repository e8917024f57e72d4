/*
 * Shows a submitted delay report as read-only: the time, phone, reason, introduction web view and
 * a status label on a button. The data comes from the fragment arguments in one of two forms,
 * chosen in initData: four separate strings, or a serialized GetDelayReportResultBean under
 * "result". Both setView overloads fill the same widgets, but only the bean form takes its status
 * from the data.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priledor.CustomWebView;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetDelayReportResultBean;

/**
 * 延期申报结果
 */
public class DelayReportResultFragment extends BaseFragment {
    private View mView;
    private CustomWebView mCustomWebView;
    private TextView mTvTime;
    private TextView mTvPhone;
    private TextView mTvInfo;
    /**
     * Used as a status label; only setView changes its text.
     */
    private Button mBtnStatus;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_delay_report_result, container, false);
        // initView must come first, since initData writes into the widgets it looks up.
        initView();
        initData();
        return mView;
    }

    private void initView() {
        mTvTime = (TextView) mView.findViewById(R.id.tv_time);
        mTvPhone = (TextView) mView.findViewById(R.id.tv_phone);
        mTvInfo = (TextView) mView.findViewById(R.id.tv_info);
        mCustomWebView = (CustomWebView) mView.findViewById(R.id.webView);
        mBtnStatus = (Button) mView.findViewById(R.id.btn_status);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "time" is checked first, so if both keys are present the string form wins. With
            // neither key, or no arguments, the widgets keep their layout defaults.
            if (bundle.containsKey("time")) {
                setView(bundle.getString("phone"), bundle.getString("info"), bundle.getString("time"), bundle.getString("introduce"));
            } else if (bundle.containsKey("result")) {
                GetDelayReportResultBean bean = (GetDelayReportResultBean) bundle.getSerializable("result");
                setView(bean);
            }
        }
    }

    private void setView(String phone, String info, String time, String webviewStr) {
        mTvTime.setText(time);
        mTvPhone.setText(phone);
        // info is inserted into the delay_report_reason format string, so that resource needs a
        // matching placeholder.
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_report_reason), info));
        mCustomWebView.loadUrlHtml(mContext, webviewStr);
        // The string form has no status field, so it always shows the waiting-for-review label.
        mBtnStatus.setText(getString(R.string.wait_for_examine));
    }

    private void setView(GetDelayReportResultBean bean) {
        GetDelayReportResultBean.ItemBean item = bean.getItem();
        mTvTime.setText(item.getDelayTime());
        mTvPhone.setText(item.getPhone());
        mTvInfo.setText(String.format(getResources().getString(R.string.delay_report_reason), item.getInfo()));
        mCustomWebView.loadUrlHtml(mContext, bean.getIntroduce());
        // The status is compared as a string: "2" gives waiting, "4" passed and "5" not passed.
        // Any other value leaves the button text unchanged.
        switch (bean.getItem().getStatus()) {
            case "2":
                mBtnStatus.setText(getString(R.string.wait_for_examine));
                break;
            case "4":
                mBtnStatus.setText(R.string.review_pass);
                break;
            case "5":
                mBtnStatus.setText(R.string.review_not_pass);
                break;
        }
    }
}
