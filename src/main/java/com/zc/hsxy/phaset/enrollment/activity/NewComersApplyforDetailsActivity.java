/*
 * Loads the delay-report record and shows either its application form or its result page in
 * fl_content, with the title taken from the intent. It uses the same task type as the
 * green-channel page with 2 as the second argument, and it parses the reply as
 * GetDelayReportResultBean. replaceFragment builds the result page from separate strings and does
 * not use a bean.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetDelayReportResultBean;
import com.zc.hsxy.phaset.enrollment.fragment.DelayReportApplyFragment;
import com.zc.hsxy.phaset.enrollment.fragment.DelayReportResultFragment;

/**
 * 新生报名 申报 查看申请结果页面
 */
public class NewComersApplyforDetailsActivity extends BaseActivity {

    /**
     * Holds the activity itself for the toasts.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_applyfor_details);
        mContext = this;
        initData();
    }

    private void initData() {
        setTitleText(getIntent().getStringExtra("title"));
        // 获取绿色通道接口
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel,
                DataLoader.getInstance().getGreenChanne("1",2), this);
    }

    @Override
    public void taskFinished(final TaskType taskType, final Object result,
                             final boolean isSaveCache) {
        super.taskFinished(taskType, result, isSaveCache);
        // The dialog is removed first so it closes even when an error reply returns early.
        removeDialogCustom();
        // Exception and Error replies show their message and skip parsing.
        if(result instanceof Exception){
            Toast.makeText(mContext,((Exception) result).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }
        if(result instanceof Error){
            Toast.makeText(mContext,((Error) result).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_GetGreenChannel://此处仅做判断显示对应界面
                // String.valueOf gives Gson the reply as JSON text.
                GetDelayReportResultBean getDelayReportResultBean = new Gson().fromJson(String.valueOf(result), GetDelayReportResultBean.class);
                // A null item means no report yet. The fragment is replaced, not added, because
                // a page restored after recreation may already be in the container.
                if (getDelayReportResultBean.getItem()== null) {//未申请过动态显示申请页面
                    // Unlike the green-channel page, each reply builds new fragment instances.
                    DelayReportApplyFragment apply = new DelayReportApplyFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("introduce", getDelayReportResultBean.getIntroduce());
                    apply.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, apply)
                            .commit();
                } else {//已申请需要查看是否审核通过
                    Bundle bundle = new Bundle();
                    bundle.putString("introduce", getDelayReportResultBean.getIntroduce());
                    // The result page gets the whole bean under "result" along with introduce.
                    bundle.putSerializable("result", getDelayReportResultBean);
                    DelayReportResultFragment delayReportResultFragment = new DelayReportResultFragment();
                    delayReportResultFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, delayReportResultFragment)
                            .commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result page here gets phone, info (from currentState), time and introduce as separate
     * strings, with no "result" bean.
     */
    public void replaceFragment(String phone,String currentState,String time,String introduce) {
        DelayReportResultFragment delayReportResultFragment = new DelayReportResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        bundle.putString("info", currentState);
        bundle.putString("time", time);
        bundle.putString("introduce", introduce);
        delayReportResultFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, delayReportResultFragment)
                .commit();
    }
}
