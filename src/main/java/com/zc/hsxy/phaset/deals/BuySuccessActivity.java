/*
 * An order confirmation screen that reuses a generic finish-message layout; its button opens
 * CheckOrderInfoActivity with the order id and then finishes, so pressing back does not return
 * here.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * 团购下单成功(extra orderId)：可去订单详情
 */
public class BuySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_msg);
		setTitleText(R.string.groupbuying);
		((TextView) findViewById(R.id.tv_finish_msg)).setText(R.string.buy_success);
		Button button = (Button) findViewById(R.id.btn_finish);
		button.setText(R.string.groupbuying_order_info);
		button.setOnClickListener(v -> {
			// A missing orderId is passed on as 0.
			startActivity(new Intent(this, CheckOrderInfoActivity.class).putExtra("id", getIntent().getLongExtra("orderId", 0)));
			finish();
		});
	}
}
