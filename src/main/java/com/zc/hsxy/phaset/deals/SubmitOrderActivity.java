/*
 * Shows an order form for one item and one of its options, both passed in as JSON strings. The
 * user can change the quantity between 1 and the item's maxBuyNumber, and the total is recomputed
 * each time as unit price times count. onCreate parses the extras before initFindView fills the
 * views, because the views read those objects. onNowPayMoney submits the order through DataLoader
 * with this activity as the callback. taskFinished then opens a payment or success screen based on
 * the response's paymentType, and the form closes.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity {

    /**
     * The quantity field is both displayed and read back: addAccount and subtractAccount parse its
     * text to get the current count.
     */
    private TextView buyNumberTV,summaryPriceTV,subcommitTV;
    /**
     * Holds unitPrice times goodCounts after every change and is sent as the order's money. It
     * starts equal to unitPrice, since goodCounts starts at 1.
     */
    private double accountPrice;
    private double unitPrice;
    /**
     * Sets the upper bound for the count in addAccount. It is read from itemObject's maxBuyNumber
     * as a string and then parsed.
     */
    private int maxBuyNumber;
    private int goodCounts = 1;
    /**
     * itemObject supplies the image, name, id, timeId and maxBuyNumber. detaillObj supplies the
     * option's name, digest, price and id.
     */
    private JSONObject itemObject;
    private JSONObject detaillObj;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        setTitleText(R.string.commitorder);

        // Both extras must be present and hold JSON object text. A JSON parse failure is only
        // logged, which leaves the fields unset when initFindView reads them.
        try {
            itemObject = new JSONObject(getIntent().getStringExtra("itemObject"));
            detaillObj = new JSONObject(getIntent().getStringExtra("detaillObj"));
            maxBuyNumber = Integer.parseInt(itemObject.optString("maxBuyNumber"));
            unitPrice = detaillObj.optDouble("price");
            accountPrice = unitPrice*goodCounts;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        });
        initFindView();
    }

    private void initFindView(){

        //获得图片URL
        ImageLoader.getInstance().displayImage(itemObject.optString("image"), (ImageView) findViewById(R.id.imageLogo), ImageLoaderConfigs.displayImageOptionsBg);
        ((TextView)findViewById(R.id.shopOrderName)).setText(itemObject.optString("name"));
        ((TextView)findViewById(R.id.rooms)).setText(detaillObj.optString("name"));
        ((TextView)findViewById(R.id.peoples)).setText(detaillObj.optString("digest"));
        ((TextView)findViewById(R.id.price_tv)).setText("¥ "+new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(unitPrice));
        buyNumberTV = (TextView) findViewById(R.id.editInput);
        buyNumberTV.setText(goodCounts+"");
        summaryPriceTV = (TextView) findViewById(R.id.countMoney);
        // The total uses the price_avator format string, with the amount formatted by the same
        // resource pattern as the unit price.
        summaryPriceTV.setText(String.format(getString(R.string.price_avator),new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(accountPrice)));
        subcommitTV =(TextView) findViewById(R.id.subcommit);
    }

    public void onNowPayMoney(View v){
        // Dialog 1001 stays up until taskFinished removes it, whatever the result.
        showDialogCustom(1001);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId", itemObject.optInt("id"));
        params.put("count", goodCounts);
        // This money value is the client-side total. The pay screen later gets the money value
        // from the response instead.
        params.put("money", accountPrice);
        params.put("detailId", detaillObj.optInt("id"));
        params.put("timeId", itemObject.optInt("timeId"));
        // Passing this as the callback makes taskFinished receive the response.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingSaveNewOrder,
                params, this);
    }

    @Override
    public void taskFinished(TaskType task, Object result, boolean update) {
        super.taskFinished(task, result, update);
        // The dialog is removed before any early return, so every result clears it, including
        // null.
        removeDialogCustom();
        // A null result ends quietly. Error, Exception and String results are shown as a toast and
        // stop here, so only other result types reach the switch.
        if(result==null){
            return;
        }else if(result instanceof Error){
            Toast.makeText(this, ((Error)result).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }else if(result instanceof Exception){
            Toast.makeText(this, ((Exception)result).getMessage(),Toast.LENGTH_SHORT).show();
            return;
        }else if(result instanceof String){
            Toast.makeText(this, (String)result,Toast.LENGTH_SHORT).show();
            return;
        }
        switch (task) {
            case TaskOrMethod_GroupBuyingSaveNewOrder:
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    if (object.has("item")) {
                        JSONObject obj = object.optJSONObject("item");
                        // Nothing happens unless the response has an item and that item has a
                        // paymentType.
                        if (obj.has("paymentType")) {
                            int type = obj.optInt("paymentType");
                            switch (type) {
                                case 1:
                                    Intent intentpay = null;

                                    // The screen chosen depends only on whether the payTools text
                                    // contains the character 9: if it does, PayWebActivity opens,
                                    // otherwise CommodityDetails. The same payTools text is passed
                                    // on as pay_show.
                                    if(object.optString("payTools").contains("9")){
                                        intentpay = new Intent(this,PayWebActivity.class);
                                    }else{
                                        intentpay = new Intent(this,CommodityDetails.class);
                                    }// 选择支付方式
                                    intentpay.putExtra("orderNum", obj.optString("orderNum"));// 订单号
                                    intentpay.putExtra("id_groupbuying", obj.optString("id"));
                                    intentpay.putExtra("name", itemObject.optString("name"));// 商品名称
                                    intentpay.putExtra("money", obj.optDouble("money"));// 总金额
                                    intentpay.putExtra("pay_show", object.optString("payTools"));
                                    intentpay.putExtra("pay_type", 2);
                                    startActivity(intentpay);
                                    finish();
                                    break;
                                case 2:
                                    // paymentType 2 goes straight to BuySuccessActivity, with the
                                    // order id read as a long.
                                    Intent intent = new Intent(this, BuySuccessActivity.class);
                                    intent.putExtra("orderId", obj.optLong("id"));
                                    startActivity(intent);
                                    finish();
                                    break;

                            }
                            // 1秒后再次关闭页面
                            Handler mm = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            };
                            mm.postDelayed(r, 1000);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void addAccount(View view){
        // An empty quantity field resets the count to 1 instead of incrementing it.
        if(TextUtils.isEmpty(buyNumberTV.getText().toString().trim())){
            goodCounts = 1;
            accountPrice = unitPrice*goodCounts;
            buyNumberTV.setText(goodCounts+"");
            summaryPriceTV.setText(String.format(getString(R.string.price_avator),
                     Utils.doubleFormatOne(this,accountPrice)));
            return;
        }
        // The field's text is the source of the current count, so a value typed there becomes the
        // base for the increment.
        goodCounts =Integer.valueOf(buyNumberTV.getText().toString().trim());
        // At or above maxBuyNumber the count is held at maxBuyNumber and accountPrice follows it.
        // Below it, for example, unitPrice 12.5 and count 2 become 3 and 37.5.
        if(goodCounts<maxBuyNumber){
            goodCounts+=1;
            accountPrice =unitPrice*goodCounts;
        }else{
            goodCounts = maxBuyNumber;
            accountPrice =unitPrice*goodCounts;
            Toast.makeText(this, String.format(getString(R.string.most_more_number),maxBuyNumber+""), Toast.LENGTH_SHORT).show();

        }
        buyNumberTV.setText(goodCounts+"");
        summaryPriceTV.setText(String.format(getString(R.string.price_avator),
                Utils.doubleFormatOne(this,accountPrice)));
    }

    public void subtractAccount(View view){
        // As in addAccount, an empty field resets the count to 1. This branch, however, writes the
        // total with a plain ¥ prefix rather than the price_avator format.
        if(TextUtils.isEmpty(buyNumberTV.getText().toString().trim())){
            goodCounts = 1;
            accountPrice = unitPrice*goodCounts;
            buyNumberTV.setText(goodCounts+"");
            summaryPriceTV.setText("¥ "+Utils.doubleFormatOne(this,accountPrice));
            return;
        }
        goodCounts =Integer.valueOf(buyNumberTV.getText().toString().trim());
        // The count never goes below 1: from 1 it drops to 0 and is set back to 1. With unitPrice
        // 12.5, a count of 3 becomes 2 and the total becomes 25.0.
        goodCounts-=1;
        if(goodCounts<=1){
            goodCounts=1;
        }
        accountPrice =unitPrice*goodCounts;
        buyNumberTV.setText(goodCounts+"");
        summaryPriceTV.setText(String.format(getString(R.string.price_avator),
                Utils.doubleFormatOne(this,accountPrice)));
    }

}
