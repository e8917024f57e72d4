/*
 * Loads the green-channel record and shows either the apply form or the result page in fl_content.
 * getGreenChannel starts the request, and taskFinished parses the reply with Gson into
 * GetGreenChannelResultBean, keeps its introduce text and picks a page by whether item is null.
 * Three public methods switch the page: replaceApplyResultFragment loads again, replaceFragment
 * shows a new empty form, and replaceEditFragment shows a form that carries an earlier result.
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
import com.zc.hsxy.phaset.enrollment.Bean.GetGreenChannelResultBean;
import com.zc.hsxy.phaset.enrollment.fragment.GreenChannelApplyFragment;
import com.zc.hsxy.phaset.enrollment.fragment.GreenChannelApplyResultFragment;

/**
 * 绿色通道 提交申请 Actitivty
 */
public class GreenChannelApplyActivity extends BaseActivity {
    /**
     * Holds the activity itself and is used for strings and toasts.
     */
    private Context mContext;
    /**
     * Set on each successful load; replaceFragment reuses it, so it is null until the first load
     * has been handled.
     */
    private String mIntroduceStr;

    /**
     * Both instances are made once in initData and reused on every reload, getting fresh arguments
     * each time.
     */
    private GreenChannelApplyFragment mGreenChannelApplyFragment;
    private GreenChannelApplyResultFragment mGreenChannelApplyResultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_channel_apply);
        mContext = this;
        initData();
    }

    private void initData() {
        setTitleText(mContext.getString(R.string.enrol_enroll_apply));
        // 获取绿色通道
        getGreenChannel();
        mGreenChannelApplyFragment = new GreenChannelApplyFragment();
        mGreenChannelApplyResultFragment = new GreenChannelApplyResultFragment();
    }

    /**
     * 获取绿色通道生
     */
    private void getGreenChannel() {
        showDialogCustom(1001);
        // Same task type as NewComersApplyforDetailsActivity, but with 1 as the second argument.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetGreenChannel,
                DataLoader.getInstance().getGreenChanne("1",1), this);
    }

    @Override
    public void taskFinished(final TaskType taskType, final Object result,
                             final boolean isSaveCache) {
        super.taskFinished(taskType, result, isSaveCache);
        // The loading dialog is removed for every reply, errors included, before any checks.
        removeDialogCustom();

        // Exception and Error replies show their message and stop; anything else is treated as
        // JSON text.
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
                // String.valueOf turns the reply into text for Gson, so a JSONObject or a String
                // reply parse the same way.
                GetGreenChannelResultBean getGreenChannelResultBean = new Gson().fromJson(String.valueOf(result), GetGreenChannelResultBean.class);
                mIntroduceStr = getGreenChannelResultBean.getIntroduce();
                // A null item means nothing has been applied for yet.
                if (getGreenChannelResultBean.getItem() == null) {//未申请过动态显示申请页面
                    Bundle bundle = new Bundle();
                    bundle.putString("introduce",getGreenChannelResultBean.getIntroduce());
                    mGreenChannelApplyFragment.setArguments(bundle);
                    // Replace is used in both cases, so a reload does not leave another fragment
                    // or a second copy in the container.
                    if (mGreenChannelApplyFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, mGreenChannelApplyFragment)
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, mGreenChannelApplyFragment)
                                .commit();
                    }
                } else {//已申请需要查看是否审核通过
                    final Bundle bundle = new Bundle();
                    bundle.putString("introduce",getGreenChannelResultBean.getIntroduce());
                    // The whole bean goes under "result" so the result page gets every returned
                    // field.
                    bundle.putSerializable("result", getGreenChannelResultBean);
                    mGreenChannelApplyResultFragment.setArguments(bundle);
                    if (mGreenChannelApplyResultFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, mGreenChannelApplyResultFragment)
                                .commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_content, mGreenChannelApplyResultFragment)
                                .commit();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only loads again; taskFinished then picks the page from the fresh reply.
     */
    public void replaceApplyResultFragment() {
        // 获取绿色通道
        getGreenChannel();
    }

    /**
     * 跳转申请页面
     */
    public void replaceFragment() {
        // A new instance that has only introduce gives an empty form.
        GreenChannelApplyFragment apply = new GreenChannelApplyFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("introduce",mIntroduceStr);
        apply.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, apply)
                .commit();
    }

    /**
     * 重新申请。
     */
    public void replaceEditFragment(GetGreenChannelResultBean getGreenChannelResultBean) {
        // A new form that also carries the earlier bean under "result", the same key the result
        // page gets.
        GreenChannelApplyFragment apply = new GreenChannelApplyFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("introduce",getGreenChannelResultBean.getIntroduce());
        bundle.putSerializable("result", getGreenChannelResultBean);
        apply.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, apply)
                .commit();
    }
}
