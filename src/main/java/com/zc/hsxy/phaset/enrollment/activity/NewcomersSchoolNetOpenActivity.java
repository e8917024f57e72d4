/*
 * Runs the campus-network opening step on the tuition-payment layout. It loads the enrolment
 * record, then sets text, background and the apply button from completeStatus and related flags.
 * The button either creates an order and opens CommodityDetails for payment, or opens real-name
 * authentication. An OK result from that screen triggers ApiCheckRealName, and every outcome of
 * that call reloads the record. An EventManager handler reloads on message 61 and is unregistered
 * in onDestroy.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.phaset.newcomers.NewcomersSchoolNetRealNameAuthenticationActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class NewcomersSchoolNetOpenActivity extends BaseActivity {

    /**
     * Links startActivityForResult for real-name authentication to the check in onActivityResult.
     */
    private final int REQUEST_CODE = 4097;
    private JSONObject itemJsonObj;
    /**
     * The whole reply, kept so init can read the top-level "onlinePayNetwork" flag. It is assigned
     * only together with itemJsonObj.
     */
    private JSONObject JsonObj;
    private Handler paySuccessHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_finance_pay);
        // Content stays hidden until the first reply has been applied by init.
        findViewById(R.id.all_view).setVisibility(View.GONE);
        setTitleText(R.string.enrol_school_net_open_title);
        findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
        showDialogCustom(1001);

        loadDatas();

        // Reloads on message 61. This path shows no progress dialog, because loadDatas itself
        // never shows one.
        EventManager.getInstance().setHandlerListenner(paySuccessHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 61) {
                    loadDatas();
                }
            }
        });
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean ret) {
        super.taskFinished(taskType, result, ret);
        removeDialogCustom();
        if (result == null) {
            // A null reply to ApiCheckRealName still reloads, so the screen refreshes after
            // authentication however the check ends.
            if (taskType == TaskType.TaskOrMethod_ApiCheckRealName)
                loadDatas();
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            // An error from ApiCheckRealName is shown as a toast, and the record is reloaded
            // anyway.
            if (taskType == TaskType.TaskOrMethod_ApiCheckRealName)
                loadDatas();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_ApiGetEnrol:
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    if (obj.has("item")) {
                        itemJsonObj = obj.optJSONObject("item");
                        JsonObj = obj;
                    }
                }
                // all_view is shown even when there is no item, in which case init returns early
                // and the layout keeps its defaults.
                init();
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
            case TaskOrMethod_SaveNewOrders:
                if (result instanceof JSONObject) {
                    JSONObject obj = (JSONObject) result;
                    if (obj.has("item")) {
                        // This local variable shadows the JsonObj field, so creating an order
                        // leaves the stored reply untouched.
                        JSONObject JsonObj = obj.optJSONObject("item");

                        // The payment screen gets the order number, the amount as a double
                        // (optDouble gives NaN when the key is missing), pay_type 12, the
                        // description as its name, and the top-level payTools as pay_show.
                        Intent intent = new Intent(this, CommodityDetails.class);
                        intent.putExtra("orderNum", JsonObj.optString("orderNum"));
                        intent.putExtra("money", JsonObj.optDouble("money"));
                        intent.putExtra("pay_type", 12);
                        intent.putExtra("name", JsonObj.optString("description"));
                        intent.putExtra("pay_show", obj.optString("payTools"));
                        startActivity(intent);

                    }
                }
                break;
            case TaskOrMethod_ApiCheckRealName:
                // 提交实名认证成功
                loadDatas();
                break;
            default:
                break;
        }
    }

    private void init() {
        if (null == itemJsonObj)
            return;
        int msgType = itemJsonObj.optInt("completeStatus"); // 完成状态,0=未完成，1=已完成,2=未开设
        switch (msgType) {
            case 0:
                findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_no);
                ((TextView) findViewById(R.id.tv_first_line))
                    .setText(R.string.enrol_school_net_register_no_finish_text1);
                ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
                // The canpay check just below runs last, so its result decides the final
                // visibility. A hide from onlinePayNetwork "0" is overridden when canpay is not
                // "0".
                if (JsonObj.optString("onlinePayNetwork").equals("0")) {
                    findViewById(R.id.btn_apply).setVisibility(View.GONE); // 是否可以在线缴费
                } else {
                    findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
                }

                if (itemJsonObj.optString("canpay").equalsIgnoreCase("0")) {
                    findViewById(R.id.btn_apply).setVisibility(View.GONE);// 是否可以在线申请
                } else {
                    findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);// 是否可以在线申请
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_pay_online);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 按钮点击请求生成订单接口
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            // Clicking sends a SaveNewOrders request; its reply is handled in
                            // taskFinished, which opens CommodityDetails.
                            params.put("resourceType", "99");
                            // 请求生成订单号
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params,
                                NewcomersSchoolNetOpenActivity.this);
                        }
                    });
                }
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_first_line))
                    .setText(R.string.enrol_school_net_register_no_finish_text3);
                ((TextView)findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
                // With finishStatus 0, the button opens real-name authentication for a result. The
                // first-line text is then replaced with the amount message, for example
                // netWorkMoney 1200 gives "1,200.00".
                if (itemJsonObj.optInt("finishStatus") == 0) {
                    ((Button)findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_no_finish);
                    findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent =
                                new Intent(NewcomersSchoolNetOpenActivity.this,
                                    NewcomersSchoolNetRealNameAuthenticationActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                    });
                    ((TextView) findViewById(R.id.tv_first_line))
                        .setText(getString(R.string.enrol_campus_net_finish_text)
                            + new DecimalFormat("###,###,##0.00").format(itemJsonObj.optDouble("netWorkMoney"))
                            + getString(R.string.enrol_finance_pay_finish_text2));
                } else {
                    // Any other finishStatus disables the button, greys it out and reports
                    // RESULT_OK to the caller.
                    findViewById(R.id.btn_apply).setClickable(false);
                    findViewById(R.id.btn_apply).setBackgroundResource(R.drawable.shape_newcomers_button_unable);
                    ((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_finish);
                    ((TextView) findViewById(R.id.tv_first_line))
                        .setText(getString(R.string.enrol_campus_net_finish_text)
                            + new DecimalFormat("###,###,##0.00").format(itemJsonObj.optDouble("netWorkMoney"))
                            + getString(R.string.enrol_finance_pay_finish_text2));
                    Button btn = (Button)findViewById(R.id.btn_apply);
                    btn.setClickable(false);
                    btn.setBackgroundResource(R.color.gray_999);
                    findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                    setResult(RESULT_OK);
                }
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text2);
                ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
                // Status 2 hides the button, so no order or authentication can start.
                findViewById(R.id.btn_apply).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for REQUEST_CODE counts. Content is hidden and the dialog is shown
        // while ApiCheckRealName, sent with the intent's "code", runs; its taskFinished branch
        // then reloads the record.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            findViewById(R.id.all_view).setVisibility(View.GONE);
            findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
            // RESULT_OK is reported to the caller as soon as authentication returns OK, before the
            // check reply arrives.
            setResult(RESULT_OK);
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_ApiCheckRealName,
                DataLoader.getInstance().getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
        }
    }

    /**
     * Shows no dialog itself. Callers that want one call showDialogCustom before this.
     */
    private void loadDatas() {
        DataLoader.getInstance().startTaskForResult(
            TaskType.TaskOrMethod_ApiGetEnrol,
                DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),
                        getIntent().getStringExtra("code")), this);
    }

    @Override
    protected void onDestroy() {
        // The handler is removed before super.onDestroy, so message 61 can no longer reach this
        // activity.
        EventManager.getInstance().removeHandlerListenner(paySuccessHandler);
        super.onDestroy();
    }
}
