/*
 * Loads the purchase-goods self-service item for the "code" extra. When the reply arrives, it adds
 * one fragment into fl_content: the finished fragment when completeStatus is 1, otherwise the
 * purchase form. Both fragments receive the whole parsed bean under "result". replaceFragment
 * swaps in a finished fragment built from four plain strings instead of the bean. Error, Exception
 * and String replies are only shown as toasts.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.PurchaseGoodsResultBean;
import com.zc.hsxy.phaset.enrollment.fragment.PurchaseGoodsFinishedFragment;
import com.zc.hsxy.phaset.enrollment.fragment.PurchaseGoodsFragment;

/**
 * @desc 采购商品列表页面
 */

public class PurchaseGoodsActivity extends BaseActivity {

    private Context mContext;

    public static void startPurchaseGoodsActivity(Context context, String title, String code) {
        Intent intent = new Intent(context, PurchaseGoodsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_goods);
        mContext = this;
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            setTitleText(title);
            String code = intent.getStringExtra("code");
            // The loading dialog shown here is closed in taskFinished, before any reply is
            // checked.
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolGetSelfService, DataLoader.getInstance().getEnrolGetEnrolParamsCode(code), this);
        }
    }

    /**
     * Builds the finished fragment from clothesSize, shoesSize, remark and explain arguments
     * rather than a "result" bean. The finished fragment can therefore be created with either
     * argument shape.
     */
    public void replaceFragment(String clothesSize, String shoesSize, String remark, String explain) {
        PurchaseGoodsFinishedFragment purchaseGoodsFinishedFragment = new PurchaseGoodsFinishedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("clothesSize", clothesSize);
        bundle.putString("shoesSize", shoesSize);
        bundle.putString("remark", remark);
        bundle.putString("explain", explain);
        purchaseGoodsFinishedFragment.setArguments(bundle);
        // replace removes the fragment already in fl_content instead of stacking a second one on
        // it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, purchaseGoodsFinishedFragment).commit();
    }

    @Override
    public void taskFinished(TaskType taskType, Object object, boolean result) {
        super.taskFinished(taskType, object, result);
        // Closed first so that the early returns below also remove the loading dialog.
        removeDialogCustom();
        if (object == null)
            return;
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
                PurchaseGoodsResultBean purchaseGoodsResultBean = new Gson().fromJson(String.valueOf(object), PurchaseGoodsResultBean.class);
                // result must equal "1". Any other value, for example "0", adds no fragment and
                // leaves fl_content empty.
                if (purchaseGoodsResultBean.getResult().equals("1")) {
                    // Only completeStatus 1 shows the finished fragment; 0 or any other value
                    // opens the purchase form.
                    if (purchaseGoodsResultBean.getItem().getCompleteStatus() == 1) {
                        PurchaseGoodsFinishedFragment purchaseGoodsFinishedFragment = new PurchaseGoodsFinishedFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", purchaseGoodsResultBean);
                        purchaseGoodsFinishedFragment.setArguments(bundle);
                        // add is used here because this is the first fragment placed in fl_content
                        // for this screen.
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, purchaseGoodsFinishedFragment).commit();
                    } else {
                        PurchaseGoodsFragment purchaseGoodsFragment = new PurchaseGoodsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("result", purchaseGoodsResultBean);
                        purchaseGoodsFragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, purchaseGoodsFragment).commit();
                    }
                }
                break;
        }
    }

}
