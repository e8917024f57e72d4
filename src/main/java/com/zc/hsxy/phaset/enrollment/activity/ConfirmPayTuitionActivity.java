/*
 * Takes a typed tuition amount and pays it in two requests. Confirm parses the amount, reads "lqh"
 * from the stored user info and starts the online-payment task. A "result" of "1" carries a
 * financialContributionLog, whose id and money become a new order of resource type 103. When the
 * order task returns result 1, the screen opens a payment screen with the order details and
 * finishes.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.PayResultEntity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付学费界面
 */
public class ConfirmPayTuitionActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate so the anonymous click listener can build toasts and
     * intents with it.
     */
    private Context mContext;

    private EditText mEtAmount;
    private ImageView mIvClose;
    private TextView mTvModifyMoney;
    private Button mBtnConfirm;

    /**
     * No extras are passed; the amount comes only from what the user types.
     */
    public static void StartAct(Context mContext) {
        Intent intent = new Intent(mContext, ConfirmPayTuitionActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay_tuition);
        mContext = this;
        init();
    }

    private void init() {
        mEtAmount = (EditText) findViewById(R.id.et_amount);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvModifyMoney = (TextView) findViewById(R.id.tv_modify_money);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        mIvClose.setOnClickListener(mViewClickListener);
        mTvModifyMoney.setOnClickListener(mViewClickListener);
        mBtnConfirm.setOnClickListener(mViewClickListener);
    }

    private View.OnClickListener mViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The close icon and the modify link both just clear the amount field.
                case R.id.iv_close:
                    mEtAmount.setText("");
                    break;
                case R.id.tv_modify_money:
                    mEtAmount.setText("");
                    break;
                case R.id.btn_confirm:
                    // The text is trimmed, so "  " counts as empty; "12.5" parses to 12.5, while
                    // "abc" fails Double.valueOf and gets the same toast as an empty field.
                    String money = mEtAmount.getText().toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        Toast.makeText(mContext, R.string.money_not_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    double payMoney;
                    try {
                        payMoney = Double.valueOf(money);
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, R.string.money_not_be_null, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getString throws JSONException when "lqh" is missing; then only the stack
                    // trace is printed and no request is sent.
                    JSONObject obj = DataLoader.getInstance().getUserInfoObj();
                    try {
                        String lqh = obj.getString("lqh");
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("lqh", lqh);
                        paramsMap.put("money", payMoney);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiPaymentOnline, paramsMap, ConfirmPayTuitionActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
        // The loading dialog appears for both the payment task and the order task.
        showDialogCustom(1001);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCancelled) {
        super.taskFinished(taskType, result, isCancelled);
        // Removing the dialog first closes it on every early return below.
        removeDialogCustom();

        // A null result ends silently; Error, Exception and String results count as failures, and
        // their message is shown as a toast before the task type is examined.
        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof Exception) {
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (result instanceof String) {
            Toast.makeText(mContext, (String) result, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_ApiPaymentOnline:
                if (result instanceof JSONObject && ((JSONObject) result).has("result")) {
                    try {
                        // Only the string "1" leads on to order creation; any other result ends
                        // without a message.
                        if (((JSONObject) result).getString("result").equals("1")) {
                            // The log's id becomes resourceId and its money becomes ecardMoney, so
                            // the order is built from the server's record rather than from the
                            // typed amount.
                            JSONObject obj = ((JSONObject) result).getJSONObject("financialContributionLog");
                            // 缴费完成创建订单
                            long resId = obj.getLong("id");
                            double money = obj.getDouble("money");
                            HashMap<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("resourceType", "103");   // 学费103
                            paramsMap.put("resourceId", resId);     // 学费记录ID
                            paramsMap.put("ecardMoney", money);     // 学费金额
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, paramsMap, this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TaskOrMethod_SaveNewOrders:
                // The same result is read twice: Gson parses its text into a PayResultEntity for
                // the order fields, and the JSONObject cast supplies payTools.
                PayResultEntity entity = new Gson().fromJson(result.toString(), PayResultEntity.class);
                if (entity.getResult() == 1) {// 订单创建成功
                    JSONObject jsonObject = (JSONObject) result;
                    Intent intent;
                    // optString returns an empty string when payTools is missing, so only "9"
                    // selects PayWebActivity with payType 9; "", "1" or any other value opens
                    // CommodityDetails.
                    if (!jsonObject.optString("payTools").equals("9")) {
                        System.out.println(entity.getItem().toString());
                        intent = new Intent(mContext, CommodityDetails.class);
                    } else {
                        intent = new Intent(mContext, PayWebActivity.class);
                        intent.putExtra("payType", 9);
                    }
                    // Both targets receive the same extras, and pay_type is fixed at 103 to match
                    // the tuition resource type.
                    intent.putExtra("orderNum", entity.getItem().getOrderNum());
                    intent.putExtra("name", entity.getItem().getDescription());
                    intent.putExtra("money", entity.getItem().getMoney());
                    intent.putExtra("pay_show", jsonObject.optString("payTools"));
                    intent.putExtra("pay_type", 103); // 学费统一103
                    startActivityForResult(intent, 0);
                    finish();
                } else {
                    // Any entity result other than 1 shows the payment failure toast and leaves
                    // this screen open.
                    Toast.makeText(this, R.string.text_get_pay_fail, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
