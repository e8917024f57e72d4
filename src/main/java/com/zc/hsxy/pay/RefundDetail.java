/*
 * Lets the user request a refund for one line of an order and returns the outcome to the caller.
 * onCreate parses the intent extras: the item JSON, the order JSON, the delivery fee and how many
 * items can still be refunded. initView shows the item and calls calculateMoney, which derives a
 * refund cap from the order's discount fields into a read-only amount field. When this is the last
 * refundable item, a checkbox can add the delivery fee to the amount. Submitting checks the amount
 * against the cap and requires a reason before sending the refund request. The reply's statuses
 * and the amount go back through setResult, and event 26 carries the item id.
 */
package com.zc.hsxy.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款详情
 */
public class RefundDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Disabled in initView, so only calculateMoney and the fee checkbox change its text.
     */
    private EditText mCostEditText;
    /**
     * The cap from calculateMoney, rounded to two decimals and never below 0. It does not include
     * the delivery fee.
     */
    private double        mRefundMoney;
    /**
     * The whole order. calculateMoney and both price helpers read its discount fields and its
     * "orderGoods" array.
     */
    private JSONObject    mDataObj;
    /**
     * Added to the amount when the checkbox is ticked on the last refundable item.
     */
    private double mDeliverFee;
    private CheckBox mCheckboxFee;
    private double _realRefundMoney;//退款总金额

    /**退款商品的详情*/
    private JSONObject goods_json;
    /**订单中可退款的商品数量*/
    private int mOrderGoodsCanRefundCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_refund_detail);
        setTitleText(getString(R.string.pay_refund_detail_title));
        // A parse failure only prints the trace and leaves goods_json null, so initView returns
        // before wiring any view.
        if (getIntent().getStringExtra("goods") != null) {
            try {
                goods_json = new JSONObject(getIntent().getStringExtra("goods"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stays 0 when the extra is absent. A value of 1 marks the last refundable item, which
        // enables the delivery fee option.
        if (getIntent().getIntExtra("orderGoodsCanRefundCount",0) != 0) {
            mOrderGoodsCanRefundCount = getIntent().getIntExtra("orderGoodsCanRefundCount", 0);
        }
        if (getIntent().getStringExtra("deliverFee") != null) {
            // Double.valueOf throws NumberFormatException for text that is not a number, so this
            // extra must be numeric.
            mDeliverFee = Double.valueOf(getIntent().getStringExtra("deliverFee"));
        }
        if (getIntent().getStringExtra("DataObj") != null) {
            try {
                mDataObj = new JSONObject(getIntent().getStringExtra("DataObj"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // initView needs goods_json and mDataObj to be parsed first.
        initView();
        initData();
    }

    private void initView() {

        if (goods_json == null) {
            return;
        }
        mCostEditText = (EditText) findViewById(R.id.et_refund_money);
        ImageLoader.getInstance().displayImage(goods_json.optString("goodsImage"),
                                               (ImageView) findViewById(R.id.refund_pic),
                                               ImageLoaderConfigs.displayImageOptionsBg);
        ((TextView) findViewById(R.id.tv_refund_name)).setText(goods_json.optString("goodsName"));
        ((TextView) findViewById(R.id.tv_refund_money)).setText(getResources().getString(R.string.pay_commodity_details_yang)
                + String.valueOf(goods_json.optDouble("price")));
        ((TextView) findViewById(R.id.tv_refund_count)).setText("X" + goods_json.optInt("number"));
        ((TextView) findViewById(R.id.price_deliverFee)).setText(String.format(
                getString(R.string.price_deliverFee),
                new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(mDeliverFee)));


        findViewById(R.id.btn_refund_submit).setOnClickListener(this);

        mCostEditText.setEnabled(false);

        // The fee row shows only for the last refundable item, and only when there is a fee.
        if (mOrderGoodsCanRefundCount == 1 && mDeliverFee != 0) {
            findViewById(R.id.diliverFee_layout).setVisibility(View.VISIBLE);
        }
        mCheckboxFee = (CheckBox) findViewById(R.id.checkbox_deliverFee);
        mCheckboxFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Parses the current text and adds or removes the fee. For example, "32.0" ticked
                // with a fee of 5 becomes 37 in the resource format, and unticking takes the 5
                // away again. The text must parse as a double.
                String textPrice = mCostEditText.getText().toString();
                if (isChecked) {
                    buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.ico_gou_hong));
                    mCostEditText.setText(new DecimalFormat(getString(R.string.pay_commodity_details_format)).
                            format(Double.valueOf(textPrice) + mDeliverFee));
                } else {
                    buttonView.setButtonDrawable(getResources().getDrawable(R.drawable.ico_gou_hui));
                    mCostEditText.setText(new DecimalFormat(getString(R.string.pay_commodity_details_format)).
                            format(Double.valueOf(textPrice) - mDeliverFee));
                }
            }
        });
        calculateMoney();
    }

    /**
     * optDouble returns NaN for an absent key, and NaN != 0 is true, so these branch tests rely on
     * the order carrying the keys. The three cases are a percentage discount, a first-order
     * discount, or no discount.
     */
    private void calculateMoney() {
        double discount = mDataObj.optDouble("discount");
        double discountMoney = mDataObj.optDouble("discountMoney");
        double firstDiscountLimit = mDataObj.optDouble("firstDiscountLimit");
        double firstDiscountMoney = mDataObj.optDouble("firstDiscountMoney");
        double money = mDataObj.optDouble("money");
        double deliverFee = mDataObj.optDouble("deliverFee");
        double moneyNoDeliver = Utils.aSubtract(money, deliverFee);//订单的价格扣除快递费
        double goodsPrice = goods_json.optDouble("price") * goods_json.optInt("number");
        double originalPrice = getOriginalPrice();//订单的原始价格
        double refundedPrice = getRefundedPrice(0);//已经退还的价格

        if (discount != 0 && discountMoney != 0) {
            // Discount is scaled by 0.1. For example, price 20, number 2 and discount 8 give 40 ×
            // 8 × 0.1 = 32.
            mRefundMoney = goodsPrice * discount * 0.1;
            if (mOrderGoodsCanRefundCount == 1) {//最后一个商品退款，需要扣除已经退掉的商品
                // For example, with moneyNoDeliver 100 and refunded lines worth 60, the refund is
                // 40.
                mRefundMoney = moneyNoDeliver - getRefundedPrice(discount);
            }
        } else if (firstDiscountMoney != 0 && firstDiscountLimit != 0) {
            // For example, money 105 and deliverFee 5 give 100. If the other open lines total 60,
            // nothing is refunded yet, the limit is 50 and the discount is 10, then 60 ≥ 50 and
            // the refund is 100 − 0 − 50 = 50. With a limit of 80 it would be 100 − 0 − 60 = 40.
            if (firstDiscountLimit <= originalPrice) {
                mRefundMoney = moneyNoDeliver - refundedPrice - (originalPrice - firstDiscountMoney);
            } else {
                mRefundMoney = moneyNoDeliver - refundedPrice - originalPrice;
            }
        } else {
            // With no discount the cap is simply the line's price times its number.
            mRefundMoney = goodsPrice;
        }
        if (mRefundMoney < 0) {
            mRefundMoney = 0;
        }
        mRefundMoney = Utils.round(mRefundMoney, 2);
        // Plain double concatenation, so 32 shows as "32.0", not in the resource format.
        mCostEditText.setText(mRefundMoney + "");
    }

    /**
     * 计算订单中状态为1或11的其他商品的价格，不含快递费
     */
    private double getOriginalPrice() {
        // Lines are matched by goodsId, so every line sharing this item's goodsId is left out. A
        // missing number counts as 0.
        double originalPrice = 0;
        JSONArray editDataArray = mDataObj.optJSONArray("orderGoods");
        if (editDataArray != null && editDataArray.length() > 0) {
            for (int j = 0; j < editDataArray.length(); j++) {
                JSONObject itemObj = editDataArray.optJSONObject(j);
                if (itemObj != null) {
                    int number = itemObj.optInt("number", 0);
                    if ((itemObj.optString("status").equalsIgnoreCase("1") || itemObj.optString("status").equalsIgnoreCase("11"))
                            && itemObj.optInt("goodsId") != goods_json.optInt("goodsId")) {
                        originalPrice += number * itemObj.optDouble("price");
                    }
                }
            }
        }
        return originalPrice;
    }

    /**
     * 计算已退商品的价格
     * @param discount 非0时结果保留两位小数
     */
    private double getRefundedPrice(double discount) {

        // Sums each line's stored "money", not price times number. Any status other than "1" or
        // "11", including a missing one, counts as refunded.
        double refundedPrice = 0;
        JSONArray editDataArray = mDataObj.optJSONArray("orderGoods");
        if (editDataArray != null && editDataArray.length() > 0) {
            for (int j = 0; j < editDataArray.length(); j++) {
                JSONObject itemObj = editDataArray.optJSONObject(j);
                if (itemObj != null) {
                    int number = itemObj.optInt("number", 0);
                    if (!itemObj.optString("status").equalsIgnoreCase("1") &&
                            !itemObj.optString("status").equalsIgnoreCase("11")) {
                        refundedPrice += itemObj.optDouble("money");
                    }
                }
            }
        }
        if (discount != 0) {
            return Utils.round(refundedPrice, 2);
        }
        return refundedPrice;
    }

    /**
     * The cap starts at mRefundMoney. For the last item, a ticked fee is added, e.g. 32 + 5 = 37,
     * which matches the text the checkbox produced. Empty text only shows hint3.
     */
    @Override
    public void onClick(View v) {
        String refundMoney = mCostEditText.getText().toString();
        String refundReason = ((EditText) findViewById(R.id.et_refund_reason)).getText().toString();
        if (goods_json == null) {
            return;
        }
        _realRefundMoney = mRefundMoney;

        if (!Utils.isTextEmpty(refundMoney)) {
            if (mOrderGoodsCanRefundCount == 1) {
                _realRefundMoney = mRefundMoney + (mCheckboxFee.isChecked() ? mDeliverFee : 0);
                payRefund(_realRefundMoney, refundMoney, refundReason);
            } else {
                payRefund(mRefundMoney, refundMoney, refundReason);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pay_refund_detail_hint3),
                           Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects an entered amount above the cap, then requires a reason. The request sends the
     * parsed text amount, not the cap, and sends refundDeliverFee as "1" or "0".
     */
    private void payRefund(Double realRefundMoney, String refundMoney, String refundReason) {
        if (Double.valueOf(refundMoney) > realRefundMoney) {
            Toast.makeText(getApplicationContext(), getString(R.string.pay_refund_detail_hint1),
                           Toast.LENGTH_SHORT).show();
        } else if (!Utils.isTextEmpty(refundReason)) {
            int refundDeliverFee = 0;//是否退运费
            if (mOrderGoodsCanRefundCount == 1 && mCheckboxFee.isChecked()) {
                refundDeliverFee = 1;
            }
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UpdataOrderGoods,
                                                        DataLoader.getInstance().refundCost(goods_json.optLong("id"),
                                                                                            refundReason,
                                                                                            Double.valueOf(refundMoney), refundDeliverFee+""),
                                                        this);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.pay_refund_detail_hint2),
                           Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the refund notice with no parameters; taskFinished shows it.
     */
    private void initData() {
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetRefundInfo, null, this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean canceled) {
        super.taskFinished(taskType, result, canceled);
        // Removed first, so the dialog also closes on null and Error replies.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_UpdataOrderGoods: {
                if (result instanceof JSONObject) {
                    Toast.makeText(this, "退款操作成功", Toast.LENGTH_SHORT).show();
                    JSONObject resObj = (JSONObject) result;
                    // RESULT_OK is set here only when result is 1, but the setResult below sets
                    // RESULT_OK with the extras in every case.
                    if (1 == resObj.optInt("result")) {
                        this.setResult(RESULT_OK);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("OrderStatus", resObj.optString("orderStatus"));//订单状态
                    intent.putExtra("GoodStatus", resObj.optString("status"));//商品状态
                    // This is the cap including any ticked fee, not the amount typed in the field.
                    intent.putExtra("money", _realRefundMoney);//实际退款的金额
                    setResult(RESULT_OK, intent);
                    EventManager.getInstance().sendMessage(26, goods_json.optLong("id"));
                    finish();
                }
                break;
            }
            case TaskOrMethod_GetRefundInfo: {
                if (result instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) result;
                    // The panel shows only when "info" exists and Utils.isTextEmptyNull rejects
                    // neither empty nor null text.
                    if (jsonObj.has("info") && !Utils.isTextEmptyNull(jsonObj.optString("info"))) {
                        findViewById(R.id.ll_refund_info).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_refund_info)).setText(jsonObj.optString("info"));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity first; the keyboard is toggled afterwards if the
        // manager reports it active.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
