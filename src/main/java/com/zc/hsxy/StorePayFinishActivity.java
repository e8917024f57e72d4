/*
 * Confirms a submitted store order and shows its deal number, or only the submitted message when
 * there is none. The button closes every page registered in the app's store list, then this one.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.util.Utils;

/**
 * 商城下单完成(extra dealNumber)：显示订单已提交和交易号，按钮关掉商城各页回到入口
 */
public class StorePayFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_msg);
		setTitleText(R.string.store_order_submitted);
		String dealNumber = getIntent().getStringExtra("dealNumber");
		((TextView) findViewById(R.id.tv_finish_msg)).setText(Utils.isTextEmpty(dealNumber)
				? getString(R.string.store_order_submitted) : getString(R.string.store_deal_number, dealNumber));
		Button button = (Button) findViewById(R.id.btn_finish);
		button.setText(R.string.store_go_on_shopping);
		button.setOnClickListener(v -> {
			((PlatformApp) getApplication()).finishActivityListStore();
			finish();
		});
	}
}
