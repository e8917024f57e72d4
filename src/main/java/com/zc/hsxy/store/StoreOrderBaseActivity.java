/*
 * Holds order actions shared by store order screens: a reusable cancel popup whose chosen reason
 * is sent as a cancel request, and styling for the hurry-up button. showCancelPopup starts the
 * request and handleResult finishes it by dismissing the loading indicator, posting event 58 on
 * success and closing the popup.
 */
package com.zc.hsxy.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.model.EventBus;
import com.model.RequestManager;
import com.model.TaskType;
import com.priledor.OrderCancelPopup;
import com.util.CommonUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商铺订单基类，用于存放订单的公共方法
 */
public class StoreOrderBaseActivity extends BaseActivity {
	/**
	 * orders is handed to the popup only when the popup is first built.
	 */
	protected JSONArray orders;
	protected OrderCancelPopup orderPopup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * 取消订单
	 * 
	 * @param v
	 * @param orderNo
	 */
	protected void showCancelPopup(View v, final String orderNo) {

		// The popup is built once and reused; later calls keep the instance made with the orders
		// value present at that first call.
		if (orderPopup == null) {
			orderPopup = new OrderCancelPopup(this, orders);
		}
		
		// The listener is replaced on every call, so a cancel always uses the orderNo from the
		// most recent showCancelPopup.
		orderPopup.setOnCancelListener(new OrderCancelPopup.OnCancelListener() {
			@Override
			public void onCancel(int position,String reason) {
				// Loading is shown with code 1001 before the request; handleResult dismisses it
				// for every result, errors included.
				StoreOrderBaseActivity.this.showLoading(1001);
				RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_CancelOrders,
						RequestManager.getInstance().buildParams(orderNo,reason), StoreOrderBaseActivity.this);
			}
		});
		orderPopup.setBackgroundAlpha(0.5f);
		orderPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 绑定催单按钮
	 * 
	 * @param tv
	 *            TextView 对象
	 * @param order
	 *            订单对象
	 */
	protected void bindHurryUpButton(TextView tv, JSONObject order) {
		tv.setVisibility(View.VISIBLE);
		if (tv != null && order != null) {
			// A non-empty remindDate selects the grey style and the hurryup_do text; a missing or
			// empty one selects the black style and the hurryup text.
			if (order.has("remindDate")
					&& !CommonUtils.isEmpty(order.optString("remindDate"))) {
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_store_car_bg));
				tv.setText(getString(R.string.store_orders_hurryup_do));
				tv.setTextColor(Color.parseColor("#999999"));
			} else {
				tv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shape_store_car_bg_black));
				tv.setText(getString(R.string.store_orders_hurryup));
				tv.setTextColor(Color.BLACK);
			}
		}
	}

	// 处理网络请求结果
	@Override
	public void handleResult(TaskType taskType, Object result,
			boolean isCache) {
		super.handleResult(taskType, result, isCache);
		this.dismissLoading();
		if (result == null) {
			return;
		}
		// Errors are dropped with no message, and the popup stays open.
		if (result instanceof Error) {
			return;
		}
		switch (taskType) {
		case TaskOrMethod_CancelOrders:
			// Event 58 with an empty payload is posted only after a successful cancel, and then
			// the popup is closed if it is still showing.
			EventBus.getInstance().post(58, new Object[] {});
			if (orderPopup != null && orderPopup.isShowing()) {
				orderPopup.dismiss();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The popup is dismissed and its reference cleared only when it is showing.
		if (orderPopup != null && orderPopup.isShowing()) {
			orderPopup.dismiss();
			orderPopup = null;
		}
		((PlatformApp) this.getApplication()).unregister(this);
	}
}
