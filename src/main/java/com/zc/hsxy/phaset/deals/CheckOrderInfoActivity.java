/*
 * Shows one group-buying order's details. The page is reached either with an order id in the
 * intent or, when the QRcode extra is set, with a verify code that is confirmed first. onCreate
 * starts one request through DataLoader and sets up a label grid and a verify-code list, whose
 * adapters read labelList and verifyList. taskFinished receives every result, fills itemObject and
 * those arrays, and refreshes the adapters. A successful confirm supplies the order id for a
 * follow-up detail request, the pay button runs an order-exists check that opens a payment screen
 * chosen from payTools, and a RESULT_OK from the evaluation screen reloads the details.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看订单信息页面
 */
public class CheckOrderInfoActivity extends BaseActivity {

	// 订单id
	private long currentid;
	/**
	 * Both adapters read their JSON arrays at draw time, so they render no rows until taskFinished
	 * assigns the arrays and calls notifyDataSetChanged.
	 */
	private ContentAdapter lableAdapter, verifyAdapter;
	// 标签列表
	private JSONArray labelList;
	// 核销码列表
	private JSONArray verifyList;
	// 当前订单对象
	private JSONObject itemObject;
	// 该订单购买的商品可用的支付方式
	private String payTools;

	// 评价的请求码
	public static final int EVALUATE_ORDER_INFO = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_order_info);
		setTitleText(getResources().getString(R.string.groupbuying_order_info));

		// On the scan path currentid is set later from the confirm result's orderId.
		if (getIntent().getBooleanExtra("QRcode", false)) {
			// A missing or empty verify code starts no request and only shows an alert, so nothing
			// ever fills the order views and currentid stays 0.
			String verifyCode = getIntent().getStringExtra("verifyCode");
			if (!com.util.Utils.isTextEmpty(verifyCode)) {
				// On the scan path this dialog stays up through a successful confirmation and is
				// removed when the follow-up order-info request finishes.
				showDialogCustom(1001);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("verifyCode", verifyCode);
				DataLoader
						.getInstance()
						.startTaskForResult(
								TaskType.TaskOrMethod_GroupBuyingConfirmOrder,
								params, this);
			} else {
				Utils.alertDialog(this, getResources().getString(
						R.string.qrcode_dialog));
			}
		} else {
			// 获取传递过来的id
			currentid = getIntent().getLongExtra("id", 0);

			// 显示正在加载dialog
			showDialogCustom(1001);

			// 请求接口,获取该订单的详细资料
			DataLoader
					.getInstance()
					.startTaskForResult(
							TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
							DataLoader.getInstance().getGroupBuyingGoodsInfo(
									currentid), this);
		}

		// 点击商品跳转详细页面
		findViewById(R.id.orderCombo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// itemObject is null until the first order-info result arrives, so taps
						// before then do nothing.
						if (itemObject != null) {
							startActivity(new Intent(CheckOrderInfoActivity.this,
									GroupBuyDetailActivity.class).putExtra("id",
									itemObject.optLong("goodsId")));
						}
					}
				});

		// 标签gridview
		StaticGridView lable_gridview = (StaticGridView) findViewById(R.id.orderLabelGridview);
		lableAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Returns 0 for a null or empty array, so getView is never asked for a position
				// while labelList is unset.
				if (labelList != null && labelList.length() > 0) {
					return labelList.length();
				} else {
					return 0;
				}

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(CheckOrderInfoActivity.this,
							R.layout.item_groupbuying_info_lable, null);
				}

				// 标签
				TextView lable = (TextView) convertView
						.findViewById(R.id.lableText);
				lable.setText(labelList.optString(position));

				return convertView;
			}
		};
		lable_gridview.setAdapter(lableAdapter);

		// 核销码列表
		ListViewForScrollView listview = (ListViewForScrollView) this
				.findViewById(R.id.carDollarsListview);
		verifyAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				if (verifyList != null && verifyList.length() > 0) {
					return verifyList.length();
				} else {
					return 0;
				}

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(CheckOrderInfoActivity.this,
							R.layout.item_groupbuying_order_verify, null);
				}

				// 第几张代金券
				TextView number = (TextView) convertView
						.findViewById(R.id.numberText);
				// position + 1 makes the numbering one-based: row 0 is formatted into
				// mycardollars_text2 with "1".
				number.setText(String.format(
						getResources().getString(R.string.mycardollars_text2),
						String.valueOf(position + 1)));

				// 验证码
				TextView verifyCode = (TextView) convertView
						.findViewById(R.id.verifyCode);
				// Each element of verifyList must be a JSON object, because its verifyCode and
				// verifyStatus are read directly from optJSONObject.
				String verifyString = verifyList.optJSONObject(position)
						.optString("verifyCode");
				String result = Utils.spaceAt4(verifyString);
				verifyCode.setText(result);

				// 状态
				TextView status = (TextView) convertView
						.findViewById(R.id.status);

				// 判断状态
				switch (verifyList.optJSONObject(position)
						.optInt("verifyStatus")) {
				case 2:
					// 待使用
					status.setText(getResources().getString(
							R.string.status_waiting_consume));
					status.setTextColor(
							getResources().getColor(R.color.color_main_tone));
					break;

				case 3:
					// 已使用
					status.setText(getResources().getString(R.string.status_used));
					status.setTextColor(Color.parseColor("#999999"));
					break;

				case 4:
					// 未使用且已超出有效期
					status.setText(getResources().getString(
							R.string.status_outof_date));
					status.setTextColor(Color.parseColor("#999999"));
					break;

				case 5:
					// 已评价
					status.setText(getResources().getString(
							R.string.status_evaluated));
					status.setTextColor(Color.parseColor("#999999"));
					break;
				}
				return convertView;
			}
		};
		listview.setAdapter(verifyAdapter);

		// The handler is stored in mHandler, which is declared outside this class, and registered
		// with EventManager so that events posted there reach this page.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 收到事件 53 时关闭页面
				if (msg.what == 53) {
					finish();
				}
			};
		});
	}

	@Override
	public void taskIsCanceled(TaskType task) {
		// Any cancelled request closes the page, including the confirm step, the pay check and a
		// reload after evaluation.
		super.taskIsCanceled(task);

		finish();
	}

	@Override
	public void taskFinished(TaskType task, Object result, boolean isCache) {
		super.taskFinished(task, result, isCache);

		// A null result returns here before any dialog is removed, so a loading dialog shown for
		// that request stays up.
		if (result == null)
			return;

		// 报错
		if (result instanceof Error) {
			// On failure only the confirm task keeps the page open, removing the loading dialog
			// and showing the message in a dialog; every other task shows a toast and finishes.
			// The Exception and String branches below follow the same split.
			if (task == TaskType.TaskOrMethod_GroupBuyingConfirmOrder) {
				removeDialogCustom();
				Utils.alertDialog(this, ((Error) result).getMessage());
			} else {
				Toast.makeText(this, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}

		// 抛出异常
		if (result instanceof Exception) {
			if (task == TaskType.TaskOrMethod_GroupBuyingConfirmOrder) {
				removeDialogCustom();
				Utils.alertDialog(this, ((Exception) result).getMessage());
			} else {
				Toast.makeText(this, ((Exception) result).getMessage(),
						Toast.LENGTH_SHORT).show();
				finish();
			}
			return;
		}

		// 返回的是提示语
		if (result instanceof String) {
			if (task == TaskType.TaskOrMethod_GroupBuyingConfirmOrder) {
				removeDialogCustom();
				Utils.alertDialog(this, (String) result);
			} else {
				Toast.makeText(this, (String) result, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			return;
		}

		// This is reached only with a non-null result that is not an Error, Exception or String.
		switch (task) {
		case TaskOrMethod_GroupBuyingGetOrderInfo:
			removeDialogCustom();

			// 正确情况
			findViewById(R.id.layout_orderInfo).setVisibility(View.VISIBLE);

			if (result instanceof JSONObject) {
				JSONObject object = (JSONObject) result;

				if (object.has("item")) {
					// itemObject is kept so that the click listeners and the pay flow can later
					// read goodsId, orderNum, id, name and money from it.
					itemObject = object.optJSONObject("item");
					ImageLoader
							.getInstance()
							.displayImage(
									itemObject.optString("image"),
									(ImageView) findViewById(R.id.image_iv),
									ImageLoaderConfigs.displayImageOptionsBg);
					((TextView) findViewById(R.id.titlebar_tv))
							.setText(itemObject.optString("name"));
					((TextView) findViewById(R.id.infor_tv))
							.setText(itemObject.optString("digest"));

					// 获取可支持的支持类型
					if (itemObject.has("payTools")) {
						// When the item has no payTools, the field keeps its previous value; the
						// pay button reads it again before the order-exists check.
						payTools = itemObject.optString("payTools");
					}

					// A detailNumber above 1 selects price_pattern, otherwise price_pattern2; both
					// format minPrice after passing it through doubleTransOne.
					if(itemObject.optInt("detailNumber")>1){
						((TextView) findViewById(R.id.price_tv)).setText(String
								.format(getString(R.string.price_pattern),
										String.valueOf(Utils
												.doubleTransOne(itemObject
														.optDouble("minPrice")))));
					}else{
						((TextView) findViewById(R.id.price_tv)).setText(String
								.format(getString(R.string.price_pattern2),
										String.valueOf(Utils
												.doubleTransOne(itemObject
														.optDouble("minPrice")))));
					}

					if (itemObject.has("labelList")) {
						labelList = itemObject.optJSONArray("labelList");
						if (lableAdapter != null) {
							lableAdapter.notifyDataSetChanged();
						}
					}

					((TextView) findViewById(R.id.orderNumber))
							.setText(itemObject.optString("orderNum"));
					((TextView) findViewById(R.id.orderTime))
							.setText(com.util.Utils.getAlmostTime(this,
									itemObject.optLong("createDate")));
					((TextView) findViewById(R.id.orderPrice)).setText("¥ "
							+ new DecimalFormat(
									getString(R.string.pay_commodity_details_format))
									.format(itemObject.optDouble("money")));

					// 判断订单状态
					switch (itemObject.optInt("status")) {
					// Status 1 hides the coupon and payment-time sections and shows the pay
					// button. Statuses 2 to 5 show those sections, fill in the payment time and
					// validity, and load verifyList; only status 3 shows the evaluation button.
					// Any other status leaves these views as they were.
					case 1:
						// 如果是待付款
						findViewById(R.id.carDollarContainer).setVisibility(
								View.GONE);
						findViewById(R.id.payMoneyTimeContainer).setVisibility(
								View.GONE);
						TextView payMoney = (TextView) findViewById(R.id.payMoneyBtn);
						payMoney.setVisibility(View.VISIBLE);
						// The listener reads payTools again and sends id and orderNum to the
						// order-exists check; the TaskOrMethod_GroupBuyingOrderIsExist case below
						// then opens the payment screen.
						payMoney.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDialogCustom(1001);
								payTools = itemObject.optString("payTools");
								HashMap<String, Object> params = new HashMap<String, Object>();
								// currentid is the id from the launching intent, or on the scan
								// path the orderId taken from the confirm result.
								params.put("id", currentid);
								params.put("orderNum",
										itemObject.optString("orderNum"));
								DataLoader.getInstance().startTaskForResult(
										TaskType.TaskOrMethod_GroupBuyingOrderIsExist,
										params, CheckOrderInfoActivity.this);
							}
						});
						break;

					case 2:
						// 待消费
						findViewById(R.id.carDollarContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyTimeContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyBtn)
								.setVisibility(View.GONE);
						// optString gives an empty string when paymentDate is missing, and in that
						// case the payment-time row is hidden rather than formatting optLong's 0.
						if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
							((TextView) findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this,
									itemObject.optLong("paymentDate")));
						}else{
							findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
						}
						((TextView) findViewById(R.id.validity)).setText(String
								.format(getResources().getString(
										R.string.validity), com.util.Utils
										.getAlmostTimeDay(this, itemObject
												.optLong("expireTime"))));
						// 评价按钮
						((TextView) findViewById(R.id.evaluationBtn))
								.setVisibility(View.GONE);
						// verifyList is replaced only when the item carries one; otherwise the
						// list keeps any rows from an earlier load.
						if (itemObject.has("verifyList")) {
							verifyList = itemObject.optJSONArray("verifyList");
							if (verifyAdapter != null) {
								verifyAdapter.notifyDataSetChanged();
							}
						}
						break;

					case 3:
						// 已消费
						findViewById(R.id.carDollarContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyTimeContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyBtn)
								.setVisibility(View.GONE);
						if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
							((TextView) findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this,
									itemObject.optLong("paymentDate")));
						}else{
							findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
						}
						((TextView) findViewById(R.id.validity)).setText(String
								.format(getResources().getString(
										R.string.validity), com.util.Utils
										.getAlmostTimeDay(this, itemObject
												.optLong("expireTime"))));
						// Inside case 3 this test always holds, so the evaluation button is shown
						// and opens GroupBuyPublishEvaluationActivity with currentid; its result
						// comes back through onActivityResult.
						if (itemObject.optInt("status") == 3) {
							// 评价按钮
							TextView evaluationBtn = ((TextView) findViewById(R.id.evaluationBtn));
							evaluationBtn.setVisibility(View.VISIBLE);
							evaluationBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivityForResult(
											new Intent(CheckOrderInfoActivity.this,
													GroupBuyPublishEvaluationActivity.class)
													.putExtra("orderId",
															currentid),
											EVALUATE_ORDER_INFO);
								}
							});
						} else {
							// 不显示评价按钮
							((TextView) findViewById(R.id.evaluationBtn))
									.setVisibility(View.GONE);
						}

						if (itemObject.has("verifyList")) {
							verifyList = itemObject.optJSONArray("verifyList");
							if (verifyAdapter != null) {
								verifyAdapter.notifyDataSetChanged();
							}
						}

						break;

					case 4:
						// 已过期
						findViewById(R.id.carDollarContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyTimeContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyBtn)
								.setVisibility(View.GONE);
						if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
							((TextView) findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this,
									itemObject.optLong("paymentDate")));
						}else{
							findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
						}
						((TextView) findViewById(R.id.validity)).setText(String
								.format(getResources().getString(
										R.string.validity), com.util.Utils
										.getAlmostTimeDay(this, itemObject
												.optLong("expireTime"))));
						// 评价按钮
						((TextView) findViewById(R.id.evaluationBtn))
								.setVisibility(View.GONE);
						if (itemObject.has("verifyList")) {
							verifyList = itemObject.optJSONArray("verifyList");
							if (verifyAdapter != null) {
								verifyAdapter.notifyDataSetChanged();
							}
						}
						break;

					case 5:
						// 已评价
						findViewById(R.id.carDollarContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyTimeContainer).setVisibility(
								View.VISIBLE);
						findViewById(R.id.payMoneyBtn)
								.setVisibility(View.GONE);
						if(!com.util.Utils.isTextEmpty(itemObject.optString("paymentDate"))){
							((TextView) findViewById(R.id.payTime)).setText(com.util.Utils.getAlmostTime(this,
									itemObject.optLong("paymentDate")));
						}else{
							findViewById(R.id.payMoneyTimeContainer).setVisibility(View.GONE);
						}
						((TextView) findViewById(R.id.validity)).setText(String
								.format(getResources().getString(
										R.string.validity), com.util.Utils
										.getAlmostTimeDay(this, itemObject
												.optLong("expireTime"))));
						// 评价按钮
						((TextView) findViewById(R.id.evaluationBtn))
								.setVisibility(View.GONE);
						if (itemObject.has("verifyList")) {
							verifyList = itemObject.optJSONArray("verifyList");
							if (verifyAdapter != null) {
								verifyAdapter.notifyDataSetChanged();
							}
						}
						break;
					}

					// 判断是扫码进入还是普通进入
					if (getIntent().getBooleanExtra("QRcode", false)) {
						// 扫码进入
						findViewById(R.id.carDollarContainer).setVisibility(
								View.GONE);
					}
				}
			}
			break;

		case TaskOrMethod_GroupBuyingConfirmOrder:
			if (result instanceof JSONObject) {
				JSONObject object = (JSONObject) result;
				// Only a result holding item counts as a successful consumption; it reveals the
				// consumed mark and the separator before the detail reload starts.
				if (object.has("item")) {
					// 显示已消费的标志
					findViewById(R.id.success_consumer).setVisibility(
							View.VISIBLE);
					findViewById(R.id.line_seperation)
							.setVisibility(View.VISIBLE);
					// The order is then reloaded by the orderId in the confirm result, kept as
					// currentid so that evaluating and reloading use this order.
					currentid = object.optJSONObject("item").optLong("orderId");
					Toast.makeText(this,
							getString(R.string.qrcode_dialog_success),
							Toast.LENGTH_LONG).show();

					// 请求接口,获取该订单的详细资料
					DataLoader
							.getInstance()
							.startTaskForResult(
									TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
									DataLoader
											.getInstance()
											.getGroupBuyingGoodsInfo(currentid),
									this);
				}
			}
			break;

		// The order-exists response body is not read; reaching this case is enough to go on to the
		// payment screen selected from payTools.
		case TaskOrMethod_GroupBuyingOrderIsExist:
			removeDialogCustom();
			if (!com.util.Utils.isTextEmpty(payTools)) {
				// Whichever screen the "9" test selects, it receives the same extras.
				Intent intent = null;

				// 获取采用的方式
				if (payTools.contains("9")) {
					// 支付方式含 "9" 时跳转网页支付
					intent = new Intent(this, PayWebActivity.class);
				} else {
					// 其他支付方式跳转页面
					intent = new Intent(this, CommodityDetails.class);
				}

				// The extras come from itemObject, plus payTools as pay_show, groupbuyingPay set
				// to true and pay_type set to 2.
				intent.putExtra("orderNum", itemObject.optString("orderNum"));
				intent.putExtra("id_groupbuying", itemObject.optString("id"));
				intent.putExtra("name", itemObject.optString("name"));
				intent.putExtra("money", itemObject.optDouble("money"));
				intent.putExtra("pay_show", payTools);
				intent.putExtra("groupbuyingPay", true);
				intent.putExtra("pay_type", 2);
				startActivity(intent);
				break;
			} else {
				// An empty payTools shows paytool_null and leaves the page open; the loading
				// dialog has already been removed above.
				Toast.makeText(this, getString(R.string.paytool_null),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the evaluation screen triggers the reload; cancelling there leaves
		// the shown order unchanged.
		if (requestCode == EVALUATE_ORDER_INFO
				&& resultCode == BaseActivity.RESULT_OK) {
			// 刷新订单详情界面
			showDialogCustom(1001);
			// The reload uses currentid, the launching intent's id or the confirmed order's.
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_GroupBuyingGetOrderInfo,
					DataLoader.getInstance().getGroupBuyingGoodsInfo(currentid),
					this);
		}
	}
}
