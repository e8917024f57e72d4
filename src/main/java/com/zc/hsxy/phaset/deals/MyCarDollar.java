/*
 * Shows the user's group-buying orders, twenty rows per request, and gives each row an action
 * chosen by its status: pay, show the consume code, or write an evaluation. Refresh, load-more and
 * order-check requests go through DataLoader, and their answers arrive in taskFinished. That
 * method replaces or extends mDataList, switches the empty-list header and load-more, and opens
 * the payment page. The list is refreshed from onResume, from the broadcast receiver, after an
 * evaluation returns, and by a 15-minute countdown that the first list response starts and that
 * each refresh resets.
 */
package com.zc.hsxy.phaset.deals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.PayWebActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的车点
 */
public class MyCarDollar extends ListViewPullActivity{

	/**
	 * Page asked for last: set to 1 by a refresh, raised by load-more, and lowered again when a
	 * load-more fails.
	 */
	private int mPageNo = 1;

	/**
	 * A load-more request sets this so its response is joined onto mDataList instead of replacing
	 * it. The flag is cleared when that response arrives or a refresh starts.
	 */
	private boolean mIsReadmore = false;

	/**
	 * Order rows in display order. It stays null until the first list response, and the adapter
	 * counts that as zero rows.
	 */
	private JSONArray mDataList;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts can refresh the list
	 * only while the activity exists.
	 */
	private DynamicReceiver dynamicReceiver;

	/**
	 * Payment options handed to the pay page. Each list response writes it from its top-level
	 * field, and a pay click overwrites it with the row's value before the order check is sent.
	 */
	private String payTools;
	
	/**
	 * Row index saved by the last pay click. It is read when the order-exists answer arrives and
	 * indexes mDataList as it is at that moment.
	 */
	private int payPosition;
	private View headView;
	private Timer timer;
	/**
	 * True while no countdown runs: set in onCreate and when the countdown expires, and cleared
	 * when a list response starts the timer, so one timer is started per countdown.
	 */
	private boolean isFirstTimeRefresh;
	/**
	 * Milliseconds left before an automatic refresh. Each refresh sets it to 15*60*1000 = 900000,
	 * and each timer tick takes 1000 off, so it runs out after about 900 ticks; both writers lock
	 * the activity.
	 */
	private long Minute15;
	/**
	 * Built on the main thread, so messages sent from the timer thread are handled where the list
	 * view may be touched. It stops the countdown and refreshes, and the next list response
	 * restarts the timer because isFirstTimeRefresh is true again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message m) {
			isFirstTimeRefresh = true;
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			mListView.startRefresh();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.mycardollar);
		dynamicReceiver = new DynamicReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zhuochuang.hsej.phaset.deals");
		registerReceiver(dynamicReceiver, intentFilter);
		isFirstTimeRefresh = true;
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				default:
					break;
				}
			}
		});
	
	}
	/**
	 * 设置倒计时
	 */
	public void timerHolder(){
		if(timer == null){
			timer = new Timer();
		}
		// Runs at once and then every second. Once Minute15 is at or below zero, every further
		// tick sends a message until the handler cancels the timer.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Uses the same lock as OnRefreshListener, so a reset to 900000 cannot slip
				// between this read and write and be lost.
				synchronized (MyCarDollar.this) {
					Minute15 = Minute15-1000l;
					if(Minute15<=0l){
						handler.sendEmptyMessage(0);
					}
				}
			}
		}, 0, 1000);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从服务器刷新订单列表
		mListView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown and drops queued messages, so no refresh is started after the
		// activity has gone.
		unregisterReceiver(dynamicReceiver);
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	
	@Override
	public void getHeaderView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.store_order_empty_list, null);
		// This layout is the empty-list notice; taskFinished hides it and its children while there
		// are rows.
		headView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		mListView.addHeaderView(headView);

	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				return null != mDataList ? mDataList.length() : 0;
			}

			@Override
			public Object getItem(int arg0) {
				return null != mDataList ? mDataList.optJSONObject(arg0) : null;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(MyCarDollar.this)
							.inflate(R.layout.item_cars_dollar_list, null);
				}
				// A recycled view still shows the previous row's label, color and button, so
				// statuses 1 to 5 each set the button's visibility again, and the clickable ones
				// replace its listener.
				ImageLoader
						.getInstance()
						.displayImage(
								mDataList.optJSONObject(position).optString(
										"image"),
								(ImageView) convertView
										.findViewById(R.id.image),
								ImageLoaderConfigs.displayImageOptionsBg);

				((TextView) convertView.findViewById(R.id.titleName))
						.setText(mDataList.optJSONObject(position).optString(
								"name"));
				((TextView) convertView.findViewById(R.id.number))
						.setText(String
								.format(getString(R.string.goods_number),
										String.valueOf(mDataList
												.optJSONObject(position)
												.optInt("number"))));
				DecimalFormat df = new DecimalFormat(
						getString(R.string.pay_commodity_details_format));
				((TextView) convertView.findViewById(R.id.allPrice))
						.setText(String.format(
								getString(R.string.account_money),
								df.format(mDataList.optJSONObject(position)
										.optDouble("money"))));
				((TextView) convertView.findViewById(R.id.validityTimeFor))
						.setText(String.format(
								getString(R.string.validity),
								com.util.Utils.getAlmostTimeDay(
										MyCarDollar.this,
										mDataList.optJSONObject(position)
												.optLong("expireTime"))));
				switch (mDataList.optJSONObject(position).optInt("status")) {
				case 1:// 待付款
					((TextView) convertView.findViewById(R.id.status))
							.setText(getString(R.string.status_waiting_pay));
					((TextView) convertView.findViewById(R.id.status))
							.setTextColor(getResources().getColor(
									R.color.color_main_tone));
					convertView.findViewById(R.id.submit_evaluation)
							.setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.submit_evaluation))
							.setText(getString(R.string.pay_rightnow));
					convertView.findViewById(R.id.submit_evaluation)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The check's answer carries only the task type, so the row
									// index and its pay options are saved here first. The dialog
									// opened here is closed by removeDialogCustom at the start of
									// taskFinished.
									payPosition = position;
									showDialogCustom(1001);
									payTools = mDataList
											.optJSONObject(position).optString(
													"payTools");
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", mDataList.optJSONObject(
											position).optString("id"));
									map.put("orderNum", mDataList
											.optJSONObject(position).optString(
													"orderNum"));
									DataLoader
											.getInstance()
											.startTaskForResult(
													TaskType.TaskOrMethod_GroupBuyingOrderIsExist,
													map, MyCarDollar.this);
								}
							});
					break;
				case 2:// 待消费
					((TextView) convertView.findViewById(R.id.status))
							.setText(getString(R.string.status_waiting_consume));
					((TextView) convertView.findViewById(R.id.status))
							.setTextColor(getResources().getColor(
									R.color.color_main_tone));
					convertView.findViewById(R.id.submit_evaluation)
							.setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.submit_evaluation))
							.setText(getString(R.string.check_card));
					convertView.findViewById(R.id.submit_evaluation)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											MyCarDollar.this,
											ConsumerCarCodeActivity.class)
											.putExtra("id", mDataList
													.optJSONObject(position)
													.optString("id")));
								}
							});
					break;
				case 3:// 已消费(待评价）
					((TextView) convertView.findViewById(R.id.status))
							.setTextColor(Color.parseColor("#999999"));
					((TextView) convertView.findViewById(R.id.status))
							.setText(getString(R.string.status_used));
					convertView.findViewById(R.id.submit_evaluation)
							.setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.submit_evaluation))
							.setText(getString(R.string.evaluation));
					convertView.findViewById(R.id.submit_evaluation)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Request code REQUESTCODE_GroupBuyingPublishEvaluate makes onActivityResult reload the list
									// once the evaluation page returns RESULT_OK.
									startActivityForResult(
											new Intent(MyCarDollar.this,
													GroupBuyPublishEvaluationActivity.class)
													.putExtra(
															"orderId",
															mDataList
																	.optJSONObject(
																			position)
																	.optLong("id")),
											Configs.REQUESTCODE_GroupBuyingPublishEvaluate);
								}
							});
					break;
				case 4:// 已经过期
					((TextView) convertView.findViewById(R.id.status))
							.setTextColor(Color.parseColor("#999999"));
					((TextView) convertView.findViewById(R.id.status))
							.setText(getString(R.string.status_outof_date));
					convertView.findViewById(R.id.submit_evaluation)
							.setVisibility(View.GONE);
					break;
				case 5:
					((TextView) convertView.findViewById(R.id.status))
							.setTextColor(Color.parseColor("#999999"));
					((TextView) convertView.findViewById(R.id.status))
							.setText(getString(R.string.status_evaluated));
					convertView.findViewById(R.id.submit_evaluation)
							.setVisibility(View.GONE);
					break;
				}

				// Only the last row drops its divider; every other row shows it again, because a
				// recycled view may have hidden it.
				if (position == mDataList.length() - 1) {
					convertView.findViewById(R.id.bottomline).setVisibility(
							View.GONE);
				} else {
					convertView.findViewById(R.id.bottomline).setVisibility(
							View.VISIBLE);
				}

				return convertView;
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case Configs.REQUESTCODE_GroupBuyingPublishEvaluate:
			if (mListView != null) {
				mListView.startRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracting 2 maps the list position onto adapter rows. Header positions give an index
		// out of range, optJSONObject returns null for it, and the instanceof check then skips the
		// click.
		Object object = mListAdapter.getItem(position - 2);
		// 判断是否有有效的数据
		if (object instanceof JSONObject) {
			JSONObject itemobject = (JSONObject) mListAdapter
					.getItem(position - 2);
			if (itemobject != null) {
				Intent intent = new Intent(MyCarDollar.this,
						CheckOrderInfoActivity.class);
				intent.putExtra("id", itemobject.optLong("id"));
				startActivity(intent);
			}
		}
	}

	@Override
	public void OnRefreshListener() {
		// Resets paging and the countdown. Page 1 with 20 rows is requested, and its response
		// replaces mDataList because mIsReadmore is false.
		mPageNo = 1;
		mIsReadmore = false;
		synchronized (this) {
			Minute15 = 15*60*1000;
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("pageNo", mPageNo);
		param.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GroupBuyingListOrder, param, this);
	}

	@Override
	public void OnRemoreListener() {
		// Requests the next page; taskFinished lowers mPageNo again if this request fails.
		mPageNo++;
		mIsReadmore = true;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("pageNo", mPageNo);
		param.put("pageSize", 20);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_GroupBuyingListOrder, param, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object resObj,
			boolean isFailedError) {
		super.taskFinished(taskType, resObj, isFailedError);
		// Runs for every task type, so the pay dialog closes and the pull state ends whichever
		// request answered.
		removeDialogCustom();
		// 结束listview的刷新状态
		if (mListView != null) {
			mListView.complete();
		}
		// A failed load-more steps the page number back, so the same page is asked for again.
		if ((resObj == null || resObj instanceof Error) && mIsReadmore && taskType == TaskType.TaskOrMethod_GroupBuyingListOrder) {
			mIsReadmore = false;
			mPageNo--;
		}

		// A null result stops here, after the page rollback, with no toast.
		if (resObj == null) {
			return;
		}

		if (resObj instanceof Error) {
			Toast.makeText(MyCarDollar.this, ((Error) resObj).getMessage(),
					Toast.LENGTH_SHORT).show();
			// A failed order check also starts a list refresh.
			if (taskType == TaskType.TaskOrMethod_GroupBuyingOrderIsExist) {
				mListView.startRefresh();
			}
			return;
		} else if (resObj instanceof Exception) {
			Toast.makeText(MyCarDollar.this,
					((Exception) resObj).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (resObj instanceof String) {
			Toast.makeText(MyCarDollar.this, (String) resObj, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_GroupBuyingListOrder:

			if (resObj instanceof JSONObject) {
				JSONObject jsonobject = (JSONObject) resObj;
				payTools = jsonobject.optString("payTools");
				if (jsonobject.has("items")) {
					JSONArray jsontemp = jsonobject.optJSONArray("items");
					// A page of 20 or more rows turns load-more on and a shorter page turns it
					// off: 20 rows means on, 7 rows means off.
					if (null != jsontemp && jsontemp.length() > 19) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}

					// Load-more combines the new page with the rows already shown. A refresh
					// replaces them, which also drops rows from later pages.
					if (mIsReadmore) {
						mIsReadmore = false;
						mDataList = DataLoader.getInstance()
								.joinJSONArray(mDataList, jsontemp);
					} else {
						mDataList = jsontemp;
					}
				} else {
					// A response without items leaves mDataList as it was and only disables
					// load-more.
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}
			// Both the header and each of its children are switched, so the notice is fully hidden
			// while rows exist.
			if (null != mDataList && mDataList.length() != 0) {
				headView.setVisibility(View.GONE);
				for (int i = 0; i < ((ViewGroup)headView).getChildCount(); i++) {
					((ViewGroup)headView).getChildAt(i).setVisibility(View.GONE);
				}
			}else{
				headView.setVisibility(View.VISIBLE);
				for (int i = 0; i < ((ViewGroup)headView).getChildCount(); i++) {
					((ViewGroup)headView).getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			// Only the first list response after a countdown expires, or after onCreate, starts a
			// timer.
			if (isFirstTimeRefresh) {
				isFirstTimeRefresh = false;
				timerHolder();
			}
			break;
		case TaskOrMethod_GroupBuyingOrderIsExist:
			// Empty pay options stop payment with a toast. Otherwise the row saved by the pay
			// click supplies the order number, id, name and amount, and these go to the pay page
			// with pay_type 2.
			if (com.util.Utils.isTextEmpty(payTools)) {
				Toast.makeText(MyCarDollar.this, getString(R.string.paytool_null), Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(MyCarDollar.this,
						PayWebActivity.class);
				intent.putExtra(
						"orderNum",
						mDataList.optJSONObject(payPosition).optString(
								"orderNum"));
				intent.putExtra(
						"id_groupbuying",
						mDataList.optJSONObject(payPosition)
								.optString("id"));
				intent.putExtra(
						"name",
						mDataList.optJSONObject(payPosition).optString("name"));
				intent.putExtra(
						"money",
						mDataList.optJSONObject(payPosition).optDouble(
								"money"));
				intent.putExtra("pay_show", payTools);
				intent.putExtra("pay_type", 2);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 
	 * 动态注册广播
	 * 
	 */
	class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast restarts the refresh, which also resets the 15-minute
			// countdown.
			if (intent.getAction().equals("com.zhuochuang.hsej.phaset.deals")) {
				if (mListView != null) {
					mListView.startRefresh();
				}
			}
		}

	}

}
