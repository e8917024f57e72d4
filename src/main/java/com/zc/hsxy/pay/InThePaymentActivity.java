/*
 * Runs one payment for an order from start to server confirmation. onCreate reads the order from
 * the launching Intent and uses mPayType to choose which server request to send. When the response
 * carries "data", taskFinished either opens it in WebViewActivity (payType 5 or 9) or passes it to
 * intoPayWays, which starts the Alipay, WeChat or UnionPay client for payType 6, 7 or 8. Channel
 * results come back through the handler (messages 32 and 33 from EventManager) or through
 * onActivityResult, and each success reports back with TaskOrMethod_PingNotifyPayResult. When that
 * task finishes, paySuccessJump sends a module-specific event and closes the screen.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.data.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.deals.BuySuccessActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InThePaymentActivity extends BaseActivity {

	/**
	 * Set from the pay data's "appid" just before the WeChat request is sent; static and public,
	 * so it can be read without a reference to this activity.
	 */
	public static String mAppid;
	/**
	 * Business module, one of the PayConfigs values, read from the "pay_type" extra with default
	 * 0; it picks both the request in onCreate and the event in paySuccessJump.
	 */
	private int mPayType;
	/**
	 * dealNumber is used only by PAY_TYPE_GOODS_CITY_DEAL; payOrderNo stays null unless a
	 * pay-params response contains "payOrderNo", and it is sent back in every success
	 * notification.
	 */
	private String dealNumber, payOrderNo;
	/**
	 * Payment channel from the "payType" extra (default 0), separate from mPayType; it is sent to
	 * the server and selects the client: 6, 7 and 8 in intoPayWays, 5 and 9 in the web view.
	 */
	private int payType;
	private String name;
	private String orderNum;
	private String type;
	/**
	 * Raw "data" value from the pay-params response; passed as-is to Alipay, but parsed as JSON
	 * for WeChat and UnionPay.
	 */
	private String mPayData;

	private JSONObject payObject;
	private JSONObject mPayDataObject;
	/**
	 * Read from the pay-params response and passed to BuySuccessActivity after a group-buying
	 * payment.
	 */
	private long orderId;
	private boolean mIsTybs;
	private double money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_the_payment);
		setTitleText(R.string.in_the_payment);

		// msg.obj must be an Object[] whose first element is the payload; a message with a null
		// obj is dropped before msg.what is checked.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] objs = (Object[]) msg.obj;
				if (objs == null) {
					return;
				}
				switch (msg.what) {
				case 32:
					// objs[0] is the map returned by PayTask.payV2 and posted from the payment
					// thread in intoPayWays.
					PayResult payResult = new PayResult((Map<String, String>) objs[0]);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					payResult.getResult();
					// Any status other than "9000" reaches the same cancel toast, so a failed
					// payment and a cancelled one look the same to the user.
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// The progress dialog stays up until taskFinished calls removeDialogCustom
						// for the notify task.
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
								DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo),
								InThePaymentActivity.this);
					} else {
						Toast.makeText(InThePaymentActivity.this, getString(R.string.cancelpay), Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case 33:
					// Message 33 is treated as a success without any status check; only a non-null
					// obj is required.
					showDialogCustom(1001);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
							DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo),
							InThePaymentActivity.this);
					break;
				default:
					break;
				}
			}
		};
		// Registered before any request starts, so the Alipay thread's message 32 has a listener
		// when it arrives.
		EventManager.getInstance().setHandlerListenner(mHandler);

		if (getIntent() != null) {
			mPayType = getIntent().getIntExtra("pay_type", 0);
			dealNumber = getIntent().getStringExtra("dealNumber");
			payType = getIntent().getIntExtra("payType", 0);
			name = getIntent().getStringExtra("name");
			orderNum = getIntent().getStringExtra("orderNum");
			type = getIntent().getStringExtra("type");
			money = getIntent().getDoubleExtra("money", 0);

			// Shown before the switch; it is removed in taskFinished when the chosen request
			// returns.
			showDialogCustom(1001);
			switch(mPayType){
				// Most modules call getPayData with a per-module code string, and the code does
				// not always equal the PayConfigs value: PAY_TYPE_COMMON_SERVICE is 3 but sends
				// "18".
				case PayConfigs.PAY_TYPE_Alumnus_Donation:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "101"), this);
					break;
				case PayConfigs.PAY_TYPE_COMMON_SERVICE:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "18"), InThePaymentActivity.this);
					break;
				case PayConfigs.PAY_TYPE_FINANCIAL_CONTRIBUTION:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "103"), this);
					break;
				// These three fee modules share the wait-pay-center request, which also sends
				// money and type.
				case PayConfigs.PAY_TYPE_COST_DETAIL:
				case PayConfigs.PAY_TYPE_GOODS_WATER_FEE:
				case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetWaitPayCenterParams,
						DataLoader.getInstance().getWaitPayCenterData(orderNum, payType,money,type), this);
					break;
				case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "1"), InThePaymentActivity.this);
					break;
				case PayConfigs.PAY_TYPE_CORPOR:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "2"), InThePaymentActivity.this);
					break;
				case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "3"), InThePaymentActivity.this);
					break;
				case PayConfigs.PAY_TYPE_CAMPUS_NET:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "99"), InThePaymentActivity.this);
					break;
				// Group buying first checks that the order still exists; taskFinished then chains
				// TaskOrMethod_GroupBuyingGetPayTypeParams.
				case PayConfigs.PAY_TYPE_GROUP_BUYING:
					HashMap<String, Object> map = new HashMap<>();
					map.put("id", getIntent().getStringExtra("id_groupbuying"));
					map.put("orderNum", orderNum);
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingOrderIsExist, map,
							InThePaymentActivity.this);
					break;
				case PayConfigs.PAY_TYPE_COMMON_WORKS:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, "19"), InThePaymentActivity.this);

					break;
					case PayConfigs.PAY_TYPE_New_Leave:
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
								DataLoader.getInstance().getPayData(orderNum, payType, name, "886"), this);
						break;
				// Uses the shopping-cart request keyed by dealNumber, not orderNum; errors from
				// GetPayTypeParams appear as an alert dialog.
				case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams,
							DataLoader.getInstance().getShopCarPayData(dealNumber, payType, name),
							InThePaymentActivity.this);
					break;

				// Same task type as the deal case, but built with getPayData and a null module
				// code.
				case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams,
							DataLoader.getInstance().getPayData(orderNum, payType, name, null),
							InThePaymentActivity.this);
					break;
				// An unlisted mPayType sends no request.
				default:break;
			}
		}

	}

	/** 跳转支付 */
	private void intoPayWays() {
		// Each channel is a separate if; only one can match, because payType holds a single value.
		if (payType == 6) {
			// payV2 runs synchronously until the Alipay flow ends, so it is called on a new
			// thread, and its result reaches the UI thread through EventManager as message 32.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(InThePaymentActivity.this);
					Map<String, String> result = alipay.payV2(mPayData, true);

					EventManager.getInstance().sendMessage(32, result);

				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
		if (payType == 7) {
			// Empty pay data shows a toast and closes the screen instead of starting WeChat.
			if (!Utils.isTextEmpty(mPayData)) {
				try {
					mPayDataObject = new JSONObject(mPayData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without an "appid" key no request is sent and the screen stays open.
				if (mPayDataObject.has("appid")) {
					IWXAPI api = WXAPIFactory.createWXAPI(InThePaymentActivity.this, null);
					mAppid = mPayDataObject.optString("appid");
					// The app is registered with WeChat before sendReq.
					api.registerApp(mAppid);

					// Each PayReq field is copied from the lower-case key of the same name in the
					// server JSON, for example "prepayid" into prepayId.
					PayReq request = new PayReq();
					request.appId = mPayDataObject.optString("appid");
					request.partnerId = mPayDataObject.optString("partnerid");
					request.prepayId = mPayDataObject.optString("prepayid");
					request.packageValue = mPayDataObject.optString("package");
					request.nonceStr = mPayDataObject.optString("noncestr");
					request.timeStamp = mPayDataObject.optString("timestamp");
					request.sign = mPayDataObject.optString("sign");
					api.sendReq(request);
				}
			} else {
				Toast.makeText(this, "支付异常！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		if (payType == 8) {
			if (!Utils.isTextEmpty(mPayData)) {
				try {
					mPayDataObject = new JSONObject(mPayData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// UnionPay gets only the "tn" field; its outcome comes back through
				// onActivityResult.
				UPPayAssistEx.startPay(InThePaymentActivity.this, null, null, mPayDataObject.optString("tn"), "00");
			} else {
				Toast.makeText(this, "支付异常！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent is ignored, so no notification is sent.
		if (data == null) {
			return;
		}
		/*** 处理银联手机支付控件返回的支付结果 **/
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// Only "success" notifies the server; "cancel" shows a toast, and "fail" or any other
		// value does nothing.
		if (str.equalsIgnoreCase("success")) {
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
					DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo), this);
		} else if (str.equalsIgnoreCase("cancel")) {
			Toast.makeText(InThePaymentActivity.this, getString(R.string.cancelpay), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The dialog is removed on every callback, so each chained request must show it again.
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			// A failed group-buying existence check closes the screen; a GetPayTypeParams error
			// shows an alert; any other error shows a toast and leaves the screen open.
			if (taskType == TaskType.TaskOrMethod_GroupBuyingOrderIsExist) {
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			} else if (taskType == TaskType.TaskOrMethod_GetPayTypeParams) {
				com.zc.hsxy.phaset.deals.Utils.alertDialog(this, ((Error) result).getMessage());
			} else {
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		switch (taskType) {

		case TaskOrMethod_GroupBuyingOrderIsExist:
			// The dialog is shown again because the chained request below runs after the one that
			// just finished.
			showDialogCustom(100);
			HashMap<String, Object> map = new HashMap<>();
			map.put("orderNum", orderNum);
			map.put("payType", payType);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetPayTypeParams, map,
					InThePaymentActivity.this);
			break;
		case TaskOrMethod_GetPayTypeParams:
		// All four pay-params requests share this handling; a response without "data" does
		// nothing.
		case TaskOrMethod_GetPayDataParams:
		case TaskOrMethod_GetWaitPayCenterParams:
		case TaskOrMethod_GroupBuyingGetPayTypeParams:
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("data")) {
					// toString keeps a nested JSON object as JSON text, which intoPayWays can
					// parse again, and leaves a plain string unchanged.
					mPayData = jsonObject.opt("data").toString();
					if (jsonObject.has("orderId")) {
						orderId = jsonObject.optLong("orderId");
					}
					if (jsonObject.has("payOrderNo")) {
						payOrderNo = jsonObject.optString("payOrderNo");
					}
					// The web view gets the raw data and the "isTybs" extra; this activity is not
					// finished here.
					if (payType == 5 || payType==9) {
						Intent intent=new Intent(this,WebViewActivity.class);
						intent.putExtra( "result",mPayData);
						intent.putExtra( "isTybs",getIntent().getBooleanExtra("isTybs",false));
						startActivity(intent);
					}else {
						intoPayWays();
					}
				}
			}
			break;
		case TaskOrMethod_PingNotifyPayResult:
			// Runs only after the server has accepted the success notification.
			paySuccessJump();
			break;
		default:
			break;
		}
	}

	/* 支付成功跳转 */
	private void paySuccessJump() {
		// The toast shows for every mPayType, including ones that reach default and do not close
		// the screen.
		Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
		switch (mPayType) {
		// Group buying sends its event, opens the success page with orderId and closes; most other
		// cases only send an event code and finish.
		case PayConfigs.PAY_TYPE_GROUP_BUYING:
			EventManager.getInstance().sendMessage(53);
			startActivity(new Intent(this, BuySuccessActivity.class).putExtra("orderId", orderId));
			finish();
			break;

		case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION:
			EventManager.getInstance().sendMessage(56);
			finish();
			break;
		case PayConfigs.PAY_TYPE_CORPOR:
			EventManager.getInstance().sendMessage(51);
			finish();
			break;
		case PayConfigs.PAY_TYPE_New_Leave:
			EventManager.getInstance().sendMessage(63);
			finish();
			break;
		case PayConfigs.PAY_TYPE_COMMON_SERVICE:
			EventManager.getInstance().sendMessage(54);
			finish();
			break;
		case PayConfigs.PAY_TYPE_COMMON_WORKS:
			EventManager.getInstance().sendMessage(29, new Object());
			finish();
			break;

		// Both store cases open StorePayFinishActivity instead of sending an event.
		case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL:
		case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER:
			System.out.println("==tangjieguo");
			startActivity(new Intent(InThePaymentActivity.this, StorePayFinishActivity.class));
			finish();
			break;
		// The three fee modules send two events, 55 and then 28, before closing.
		case PayConfigs.PAY_TYPE_COST_DETAIL:
		case PayConfigs.PAY_TYPE_GOODS_WATER_FEE:
		case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE:
			EventManager.getInstance().sendMessage(55);
			EventManager.getInstance().sendMessage(28);
			finish();
			break;
		case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE:
			EventManager.getInstance().sendMessage(52);
			finish();
			break;
		case PayConfigs.PAY_TYPE_CAMPUS_NET:
			EventManager.getInstance().sendMessage(61);
			finish();
			break;
		// Alumnus donation closes without sending any event.
		case PayConfigs.PAY_TYPE_Alumnus_Donation:
			finish();
			break;
		case PayConfigs.PAY_TYPE_FINANCIAL_CONTRIBUTION:
			EventManager.getInstance().sendMessage(57);
			finish();
			break;
		default:
			break;
		}
	}

}
