/*
 * Chooses a payment method: shows the name and amount from the launching intent, turns the
 * pay_show string into supported method codes with matching labels, and starts
 * InThePaymentActivity with the chosen code. tools and labels are filled in the same order, so a
 * list position indexes both.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 支付订单：显示商品名和金额，列出 pay_show 里的支付方式(5 一网通、6 支付宝、7 微信、8 银联、9 网页)，
 * 选中后带着全部 extra 和 payType 进 InThePaymentActivity；支付结果只由那边按服务器的回复处理
 */
public class CommodityDetails extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_details);
		setTitleText(R.string.pay_order_title);
		((TextView) findViewById(R.id.tv_pay_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_pay_money)).setText(getString(R.string.money_sigh)
				+ new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(getIntent().getDoubleExtra("money", 0)));
		String[] names = getResources().getStringArray(R.array.pay_tool_names);
		final ArrayList<Integer> tools = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		String payShow = getIntent().getStringExtra("pay_show");
		// Splitting on runs of non-digits pulls out every number; e.g. "5,7;12" yields 5, 7 and
		// 12, and 12 then fails the range check. An empty piece, which comes from an empty string
		// or a leading separator, becomes 0 and is skipped.
		for (String s : (payShow == null ? "" : payShow).split("\\D+")) {
			int tool = s.length() == 0 ? 0 : Integer.parseInt(s);
			if (tool >= 5 && tool <= 9) {
				tools.add(tool);
				labels.add(names[tool - 5]);
			}
		}
		ListView listView = (ListView) findViewById(R.id.lv_pay_tools);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, InThePaymentActivity.class)
				.putExtras(getIntent()).putExtra("payType", tools.get(position))));
	}
}
