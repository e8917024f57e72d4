/*
 * Shows one store order from JSON passed in the launching Intent, with a row per ordered item,
 * price and discount totals, delivery or pickup details, and one bottom action button whose label
 * and click behavior follow the order status. bindOrderDetail is the full redraw, and
 * updateStatusButtons redraws only the bottom buttons. Server calls (remind, confirm receipt,
 * cancel refund, delete) pass this activity as the callback, so replies come back through
 * handleResult. handleResult may post EventBus events, and the handler registered in onCreate
 * changes orderJson or goodsArray and redraws. Refund screen results return through
 * onActivityResult using selectedGoodsIndex.
 */
package com.zc.hsxy.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.MsgDialog;
import com.model.Configs;
import com.model.EventBus;
import com.model.ImageOptions;
import com.model.RequestManager;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.CommonUtils;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.pay.RefundDetail;
import com.zc.hsxy.phaset_unlinkage.MaxLengthFilter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreOrderDetailActivity extends StoreOrderBaseActivity{

	/**
	 * Parsed from the "OrderData" extra. Event handlers and refund results change it in place and
	 * then redraw, so each redraw reads the latest status and dates.
	 */
	private JSONObject orderJson;// 订单数据
	/**
	 * Indexed by order status in updateStatusButtons. Status 1 uses index 0, or index 1 when
	 * payType is 2. Statuses 2, 3, 4, 5, 7, 8, 9 and 10 use the index equal to the status, so the
	 * array needs at least 11 entries.
	 */
	private String[] payButtonLabels;//不同状态按钮的文字
	/**
	 * The same JSONArray instance that orderJson holds under "orderGoods", because optJSONArray
	 * returns the stored value. Editing an item here therefore also changes orderJson.
	 */
	private	JSONArray goodsArray;
	/**
	 * Set by a row's refund button before RefundDetail starts, and read in onActivityResult to
	 * pick the item to update.
	 */
	private int selectedGoodsIndex;
	/**
	 * Looked up in bindOrderDetail, so setBuffleVisible and onShadowClick depend on that method
	 * having run.
	 */
	private FrameLayout buffleLayout;
	private EditText remarkEdit;
	
	/**
	 * Replaced in onCreate by the "payTools" extra. A value containing "9" sends status-1 payment
	 * to PayWebActivity instead of CommodityDetails.
	 */
	String payTools = "1";
	/**
	 * Taken from the order's "is_show" flag. It gates the refund button only for items in status
	 * 1; items in status 11 get the button regardless.
	 */
	private boolean showRefundButton = false;
	/**
	 * Stays -1 until a cancel-refund dialog is confirmed. It is then sent as the payload of event
	 * 62, and the handler skips rows when the index is -1.
	 */
	private int cancelGoodsIndex = -1;
	/**
	 * Reads the order, the "is_show" flag and the "mReasonList" reasons into the inherited orders
	 * field, then binds the page and registers an EventBus handler. Without an "OrderData" extra
	 * nothing is bound, and the bottom buttons keep their layout defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivity(this);
		setContentView(R.layout.store_my_order_detail);
		setTitleText(R.string.stores_my_order_detail);
		
		payTools =getIntent().getStringExtra("payTools");
		payButtonLabels = getResources().getStringArray(R.array.store_pay);
		if(getIntent().getStringExtra("OrderData")!=null){
			// orderJson and showRefundButton are assigned before orders. If only mReasonList fails
			// to parse as JSON, the order still binds, but the cancel popup stays unavailable when
			// orders is null.
			try {
				orderJson = new JSONObject(getIntent().getStringExtra("OrderData"));
				showRefundButton = orderJson.optBoolean("is_show");
				orders = new JSONArray(getIntent().getStringExtra("mReasonList"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// goodsArray stays null when the order has no "orderGoods" key.
			if(orderJson != null && orderJson.has("orderGoods")){
				goodsArray = orderJson.optJSONArray("orderGoods");
			}
			
			bindOrderDetail();
		}
		
		// 注册Evenbus接收消息通知
		EventBus.getInstance().addHandler(handler = new Handler() {
			// The Handler is stored in the inherited handler field and registered with EventBus.
			// Each case edits local JSON and redraws, with no server call.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Event 58 marks the order status as 11 and redraws only the buttons. This makes
				// the bottom button a delete action through updateStatusButtons.
				case 58:
					try {

						if (orderJson != null) {
							orderJson.putOpt("status", 11);
							updateStatusButtons(orderJson.optInt("status"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				// Event 60 is posted by handleResult after a successful remind. It stores the
				// current time as remindDate so that buttons drawn from orderJson see the new
				// value.
				case 60:
					try {

						if (orderJson != null) {
							orderJson.putOpt("remindDate", new Date().toString());
							updateStatusButtons(orderJson.optInt("status"));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 62:
					try {

						// msg.obj is expected to be an Object[] whose first element is the item
						// index. Setting that item to status 1 and rebinding the whole page turns
						// its row back into the refundable layout.
						int pos = (Integer) ((Object[]) msg.obj)[0];
						if(goodsArray!=null&&goodsArray.length()>0&&pos!=-1){
							JSONObject a = goodsArray.optJSONObject(pos);
							a.putOpt("status", 1);
							bindOrderDetail();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
		});
	}
	
	/**
	 * Rebuilds every view from orderJson and goodsArray. It runs again after refund results and
	 * event 62, so each step overwrites or clears earlier state, and listeners are set again on
	 * every call. It returns without touching any view when orderJson is null.
	 */
	private void bindOrderDetail() {
		
		
		if(orderJson == null){
			return;
		}
		buffleLayout = (FrameLayout)findViewById(R.id.fl_remaind);
		remarkEdit = (EditText) findViewById(R.id.edit_remaind);
		// setFilters replaces the whole filter array, so repeated binds do not stack length
		// filters.
		remarkEdit.setFilters(new InputFilter[] { new MaxLengthFilter(this, R.string.lstore_orders_hurryup_max, 20) });
		remarkEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            	// Any editor action, including Enter, closes the overlay through onNavBuffleClick,
            	// shows loading dialog 1001, and sends the remind request with the order number
            	// and v's text. The reply is handled under TaskOrMethod_ShopAndOrdersRemindOrders
            	// in handleResult.
            	onNavBuffleClick(v);
            	 showLoadingDialog(1001);
            	  RequestManager.getInstance().requestData(TaskType.TaskOrMethod_ShopAndOrdersRemindOrders,
            			  RequestManager.getInstance().remindOrdersParams(orderJson.optString("orderNum"),v.getText().toString()),StoreOrderDetailActivity.this);
            	// Returning true marks the action as handled, so the keyboard's default action
            	// does not also run.
            	return true;
            }  
        });
		String totalPrice;
		int totalCount = 0;
		double goodsCosts = 0.00;
		
		// 店铺名称
		((TextView) findViewById(R.id.store_name)).setText(orderJson.optString("shopName"));
		
		// 订单总额和运费
		totalPrice = new DecimalFormat("0.00").format(orderJson.optDouble("money"));
		((TextView) findViewById(R.id.store_my_order_count_sum)).setText(getResources().getString(R.string.money_sigh) + totalPrice);
		// totalPrice is reused for the delivery fee. The "0.00" pattern always gives two decimals,
		// for example 5 becomes "5.00" and 12.5 becomes "12.50".
		totalPrice = new DecimalFormat("0.00").format(orderJson.optDouble("deliverFee"));
		((TextView) findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + totalPrice);

		// 状态，包括订单号、订单创建时间、支付时间、发货时间、完成时间
		String[] labels = getResources().getStringArray(R.array.store_order_lable);
		((TextView) findViewById(R.id.order_number)).setText(labels[0] + orderJson.optString("orderNum"));
		((TextView) findViewById(R.id.order_create_time)).setText(labels[1] + formatTime(orderJson.optLong("createDate")));
		// optLong returns 0 for a missing date, so absent payment, delivery or completion times
		// leave those rows with their layout text. For example, an unpaid order shows only the
		// creation time.
		if( 0 != orderJson.optLong("paymentDate")){
			((TextView) findViewById(R.id.order_pay_time)).setText(labels[2] + formatTime(orderJson.optLong("paymentDate")));
		}
		if( 0 != orderJson.optLong("deliverDate")){
			((TextView) findViewById(R.id.order_send_time)).setText(labels[3] + formatTime(orderJson.optLong("deliverDate")));
		}
		if( 0 != orderJson.optLong("successDate")){
			((TextView) findViewById(R.id.order_success_time)).setText(labels[4] + formatTime(orderJson.optLong("successDate")));
		}
		
		// Only the first non-zero value among fullDiscountMoney, discountMoney and
		// firstDiscountMoney is shown. With 0, 5 and 3, the row shows the discount label and 5.
		if(0 != orderJson.optDouble("fullDiscountMoney", 0)){
			findViewById(R.id.mDiscountLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_discount_name)).setText(getString(R.string.store_check_order_reduce));
			((TextView) findViewById(R.id.tv_dicount_num)).setText(getString(R.string.money_sigh_reduce)+ CommonUtils.formatDouble(orderJson.optDouble("fullDiscountMoney"), 2));
		}else if(0 != orderJson.optDouble("discountMoney", 0)){
			findViewById(R.id.mDiscountLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_discount_name)).setText(getString(R.string.store_check_order_discount));
			((TextView) findViewById(R.id.tv_dicount_num)).setText(getString(R.string.money_sigh_reduce)+CommonUtils.formatDouble(orderJson.optDouble("discountMoney"), 2));
		}else if(0 != orderJson.optDouble("firstDiscountMoney", 0)){
			findViewById(R.id.mDiscountLayout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_discount_name)).setText(getString(R.string.rl_goods_new_custom));
			((TextView) findViewById(R.id.tv_dicount_num)).setText(getString(R.string.money_sigh_reduce)+CommonUtils.formatDouble(orderJson.optDouble("firstDiscountMoney"), 2));
		}
		
		String means = orderJson.optString("means");
		
		// 如果是自提订单，显示自提线下
		if(!CommonUtils.isEmpty(means)&&means.equalsIgnoreCase("1")){//线下自提
			
			// In the pickup case ("means" is "1"), the consignee block and the freight row are
			// hidden, and the address line shows the order's own "address" field.
			findViewById(R.id.group_top).setVisibility(View.GONE);
			findViewById(R.id.order_freight).setVisibility(View.GONE);
			((TextView) findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
			((TextView) findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname) + orderJson.optString("address"));
			
		} else {
			// For delivery, the consignee block is shown only when an "orderDeliver" object
			// exists. The freight row is always made visible.
			JSONObject deliver = orderJson.optJSONObject("orderDeliver");
			
			if(deliver!=null){
				findViewById(R.id.group_top).setVisibility(View.VISIBLE);
				// 收货人
				((TextView) findViewById(R.id.store_consignee)).setText(getResources().getString(R.string.goods_consignee) + deliver.optString("name"));
				// 收货人电话
				((TextView) findViewById(R.id.store_consignee_phone)).setText(deliver.optString("phone"));
				// 收货地址
				((TextView) findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + deliver.optString("address"));
				
			} else {
				findViewById(R.id.group_top).setVisibility(View.GONE);
			}
			
			findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
		}
		
		
		// 商品总数和商品总额
		if(goodsArray!=null&&goodsArray.length()>0){
			
			// Sums quantity and quantity times unit price, skipping null entries. Items of 2 ×
			// 3.50 and 1 × 10 give a count of 3 and a goods cost of 17.00.
			for(int i = 0;i<goodsArray.length();i++){
				JSONObject goods = goodsArray.optJSONObject(i);
				if(goods != null){
					totalCount += goods.optInt("number", 0);
					goodsCosts += (goods.optInt("number", 0)*goods.optDouble("price"));
				}
				
			}
		}
		
		((TextView) findViewById(R.id.store_my_order_count)).setText(String.format(getResources().getString(R.string.sum_to_order),totalCount+""));
		//总商品费用
		((TextView) findViewById(R.id.tvGoodsCost)).setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(goodsCosts));

		//清除之前的数据
		LinearLayout layoutList = (LinearLayout) findViewById(R.id.order_goods_list);
		// Required because bindOrderDetail runs repeatedly. Without it, every rebind would append
		// a second copy of each item row. The following loop builds one inflated row per item.
		layoutList.removeAllViews();
		
		// 显示商品概要信息
		for(int i = 0;i<goodsArray.length();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.store_order_list_item, null);
			final JSONObject goods = goodsArray.optJSONObject(i);
			// 商品图片
			ImageLoader.getInstance().displayImage(goods.optString("goodsImage"), (ImageView) view.findViewById(R.id.store_my_order_goods_images),ImageOptions.defaultOptions);
			// 名称
			((TextView) view.findViewById(R.id.store_my_order_goods_name)).setText(goods.optString("goodsName"));
			// 单价
			((TextView) view.findViewById(R.id.store_my_order_goods_price)).setText(getResources().getString(R.string.money_sigh)
					+ new DecimalFormat("0.00").format(goods.optDouble("price")));
			// 数量
			((TextView) view.findViewById(R.id.store_my_order_goods_sum)).setText("X" + goods.optString("number"));
			// A per-iteration copy of i captured by this row's listeners, so each listener records
			// its own row index.
			int fianl = i;
			
			// Refund and cancel-refund controls are set only when the order status string is 2, 3,
			// 4 or 5. In any other status the row keeps its inflated defaults.
			if(orderJson.optString("status").equals("2") || orderJson.optString("status").equals("3") || orderJson.optString("status").equals("4") || orderJson.optString("status").equals("5")){
				
				// 订单状态为2、3、4、5时按商品状态显示退款按钮
				if(goods.optString("status").equals("1")&&orderJson.optInt("payType") == 1 ){
					view.findViewById(R.id.store_deliverytype).setVisibility(View.GONE);
					if(showRefundButton){
						view.findViewById(R.id.btn_tuikuan).setVisibility(View.VISIBLE);
						view.findViewById(R.id.btn_tuikuan).setBackgroundResource(R.drawable.shape_pay_transparent_grayline);
						((Button)view.findViewById(R.id.btn_tuikuan)).setText(R.string.store_btn_status1);
						((Button)view.findViewById(R.id.btn_tuikuan)).setTextColor(Color.parseColor("#000000"));
						
						view.findViewById(R.id.btn_tuikuan).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectedGoodsIndex = fianl;
								// Counts items whose status string is "1" or "11". For item
								// statuses 1, 2 and 11 this gives 2. RefundDetail receives the
								// count along with the item, the whole order and the formatted
								// delivery fee.
								int orderGoodsCanRefundCount = 0;
								for(int a = 0;a<goodsArray.length();a++){
									if(goodsArray.optJSONObject(a).optString("status").equalsIgnoreCase("1")||
											goodsArray.optJSONObject(a).optString("status").equalsIgnoreCase("11")){
										orderGoodsCanRefundCount++;
									}
								}
								Intent refundInent = new Intent(StoreOrderDetailActivity.this, RefundDetail.class);
								refundInent.putExtra("goods", goods.toString());
								refundInent.putExtra("DataObj", orderJson.toString());
								refundInent.putExtra("orderGoodsCanRefundCount", orderGoodsCanRefundCount);
								refundInent.putExtra("deliverFee", new DecimalFormat("0.00").format(orderJson.optDouble("deliverFee")));
								// Request code REFUND_SUCCESS is handled in onActivityResult, which updates
								// the row at selectedGoodsIndex and rebinds the page.
								startActivityForResult(refundInent, Configs.REFUND_SUCCESS);
							}
						});	
					}
					
				}else if(goods.optString("status").equals("2")||goods.optString("status").equals("3")){//退款中
					// Item statuses 2 and 3 show a grey, non-clickable button with the in-progress
					// label and no listener.
					view.findViewById(R.id.btn_tuikuan).setVisibility(View.VISIBLE);
					view.findViewById(R.id.store_deliverytype).setVisibility(View.GONE);
					
					((Button)view.findViewById(R.id.btn_tuikuan)).setText(R.string.store_btn_status2);
					view.findViewById(R.id.btn_tuikuan).setBackgroundResource(R.drawable.shape_pay_transparent_grayline_after);
					((Button)view.findViewById(R.id.btn_tuikuan)).setTextColor(Color.parseColor("#cecece"));
					view.findViewById(R.id.btn_tuikuan).setClickable(false);
					
				}else if(goods.optString("status").equals("4")){//当前选择不能再次申请退款；
	
					// Status 4 uses the same disabled styling with its own label.
					view.findViewById(R.id.btn_tuikuan).setVisibility(View.VISIBLE);
					view.findViewById(R.id.store_deliverytype).setVisibility(View.GONE);
					
					((Button)view.findViewById(R.id.btn_tuikuan)).setText(R.string.store_btn_status4);
					view.findViewById(R.id.btn_tuikuan).setBackgroundResource(R.drawable.shape_pay_transparent_grayline_after);
					((Button)view.findViewById(R.id.btn_tuikuan)).setTextColor(Color.parseColor("#cecece"));
					view.findViewById(R.id.btn_tuikuan).setClickable(false);
					
				}else if(goods.optString("status").equals("12")){//当前选择不能再次申请退款；
					// Status 12 also uses the disabled styling, with a different label.
					view.findViewById(R.id.btn_tuikuan).setVisibility(View.VISIBLE);
					view.findViewById(R.id.store_deliverytype).setVisibility(View.GONE);
					
					((Button)view.findViewById(R.id.btn_tuikuan)).setText(R.string.store_btn_status5);
					view.findViewById(R.id.btn_tuikuan).setBackgroundResource(R.drawable.shape_pay_transparent_grayline_after);
					((Button)view.findViewById(R.id.btn_tuikuan)).setTextColor(Color.parseColor("#cecece"));
					view.findViewById(R.id.btn_tuikuan).setClickable(false);
					
				}else if(goods.optString("status").equals("11")){
					view.findViewById(R.id.store_deliverytype).setVisibility(View.GONE);
					view.findViewById(R.id.btn_tuikuan).setVisibility(View.VISIBLE);
					view.findViewById(R.id.btn_tuikuan).setBackgroundResource(R.drawable.shape_pay_transparent_grayline);
					((Button)view.findViewById(R.id.btn_tuikuan)).setText(R.string.store_btn_status1);
					((Button)view.findViewById(R.id.btn_tuikuan)).setTextColor(Color.parseColor("#000000"));
					
					view.findViewById(R.id.btn_tuikuan).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectedGoodsIndex = fianl;
							int orderGoodsCanRefundCount = 0;
							// This path counts goods in status 1 or 11.
							for(int a = 0;a<goodsArray.length();a++){
								// optInt converts numeric strings, so a status stored as "1" or as
								// 1 counts the same here. This matters after onActivityResult
								// writes status values as strings.
								if(goodsArray.optJSONObject(a).optInt("status")==1||goodsArray.optJSONObject(a).optInt("status")==11){
									orderGoodsCanRefundCount++;
								}
							}
							Intent refundInent = new Intent(StoreOrderDetailActivity.this, RefundDetail.class);
							refundInent.putExtra("goods", goods.toString());
							refundInent.putExtra("DataObj", orderJson.toString());
							refundInent.putExtra("orderGoodsCanRefundCount", orderGoodsCanRefundCount);
							refundInent.putExtra("deliverFee", new DecimalFormat("0.00").format(orderJson.optDouble("deliverFee")));
							startActivityForResult(refundInent, Configs.REFUND_SUCCESS); 
						}
					});	
				}
				
				
				/*
				 * 取消退款按钮
				 */
				if(goods.optString("status").equals("2")){
					// Only items in status 2 show cancel-refund. After the dialog is confirmed,
					// the index is stored and the item id is sent to the server. handleResult then
					// posts event 62, and the handler sets that row back to status 1.
					view.findViewById(R.id.btn_cancleRefund).setVisibility(View.VISIBLE);

					view.findViewById(R.id.btn_cancleRefund).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							CommonUtils.showMsgDialog(StoreOrderDetailActivity.this, getString(R.string.notify),
									"你确定要取消退款申请吗，取消后不能再次申请", getString(R.string.cancel), getString(R.string.yes), null,
									new MsgDialog.OnDialogClickListener() {
										
										@Override
										public void onClick() {
											cancelGoodsIndex = fianl;
											showLoadingDialog(1001);
											RequestManager.getInstance().requestData(TaskType.TaskOrMethod_CancelUpdateOrderGoods,
													RequestManager.getInstance().cancelUpdateOrderGoodsParams(goods.optInt("id")),StoreOrderDetailActivity.this);
											
										}
									});
						
						}
					});	
				
				}
			}
			// A non-empty "newClasses" replaces the colour and size lines, and the size view is
			// hidden. Otherwise colour and spec are shown separately, and a literal "null" string
			// is treated as empty. With colour "red" and spec "null", the colour line shows the
			// label plus red and the size line is blank.
			if(!CommonUtils.isNullOrEmpty(goods.optString("newClasses"))){
				((TextView) view.findViewById(R.id.store_my_order_goods_color)).setText(goods.optString("newClasses"));
				view.findViewById(R.id.store_my_order_goods_size).setVisibility(View.GONE);
			}else {
				//有些值会出现null 需要过滤
				String colourValuString = goods.optString("colour");
				String specValuString = goods.optString("spec");
				if(CommonUtils.isEmpty(colourValuString)||colourValuString.equalsIgnoreCase("null")){
					((TextView) view.findViewById(R.id.store_my_order_goods_color)).setText("");
				}else {
					((TextView) view.findViewById(R.id.store_my_order_goods_color)).setText(getResources().getString(R.string.goods_color)+ colourValuString);
				}
				if(CommonUtils.isEmpty(specValuString)||specValuString.equalsIgnoreCase("null")){
					((TextView) view.findViewById(R.id.store_my_order_goods_size)).setText("");
				}else {
					((TextView) view.findViewById(R.id.store_my_order_goods_size)).setText(getResources().getString(R.string.goods_size) + specValuString);
				}
			}

			/*
			 * 订单状态为11或10时显示关闭标记
			 */
			if(orderJson.optInt("status", 0) == 11
					|| orderJson.optInt("status", 0) == 10){
				view.findViewById(R.id.icoClose).setVisibility(View.VISIBLE);
			}
			
			// measure(0, 0) uses UNSPECIFIED specs, so the measured height is child_layout's
			// natural content height. The row is fixed to that height.
			view.findViewById(R.id.child_layout).measure(0, 0);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, view.findViewById(R.id.child_layout).getMeasuredHeight());
			view.setLayoutParams(params);
			
			// 绑定单击事件
			view.setOnClickListener(new View.OnClickListener() {

				// Opens goods details, passing the item's goodsId under the extra key "shopId".
				@Override
				public void onClick(View v) {

					if (goodsArray != null) {
						if (goodsArray.length() != 0) {
							Intent intent = new Intent(StoreOrderDetailActivity.this, StoreGoodsMoreDetailsActivity.class);
							intent.putExtra("shopId", goods.optString("goodsId"));
							startActivity(intent);
						}
					}

				}
			});
			layoutList.addView(view);
		}
		
		// 绑定店铺信息单击事件
		findViewById(R.id.store_name).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shop name opens StorePersonActivity with the order's shopId.
				Intent intent = new Intent(StoreOrderDetailActivity.this, StorePersonActivity.class);
				intent.putExtra("shopId", orderJson.optString("shopId"));
				startActivity(intent);
			}
		});
		
		// 显示按钮
		updateStatusButtons(orderJson.optInt("status"));
		// 绑定售后服务点击事件
		findViewById(R.id.store_my_order_to_service).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent serverIntent = new Intent(StoreOrderDetailActivity.this, WebViewActivity.class);
				// The after-sale page URL comes from RequestManager's config "afterSaleUrl" value.
				serverIntent.putExtra("url", RequestManager.getInstance().getConfig().optString("afterSaleUrl"));
				startActivity(serverIntent);
			}
		});
		
		// The status is read at click time, so changes made by events take effect without
		// rebinding. For status 11, updateStatusButtons replaces this listener on the same button,
		// and since it runs after this call in bindOrderDetail, its delete listener wins.
		findViewById(R.id.store_my_order_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = null;
				switch (orderJson.optInt("status")) {
				case 1://待付款——付款
					// The payment screen gets the first item's name plus "等" when there are two or
					// more items. Three items whose first is "Pen" give "Pen等". It also gets the
					// order money, pay_show and pay_type 8.
					if(payTools.contains("9")){
						intent = new Intent(StoreOrderDetailActivity.this, PayWebActivity.class);
					} else {
						intent = new Intent(StoreOrderDetailActivity.this, CommodityDetails.class);
					}
					intent.putExtra("orderNum", orderJson.optString("orderNum"));
					JSONArray ordergoods=null;
					if(orderJson.optJSONArray("orderGoods")!=null&&orderJson.optJSONArray("orderGoods").length()>0){
						ordergoods= orderJson.optJSONArray("orderGoods");
						
					}
					// Leaves without navigating when the first entry is not a JSON object.
					if(ordergoods.optJSONObject(0)!=null){
						StringBuffer sb = new StringBuffer();
						sb.append(ordergoods.optJSONObject(0).optString("goodsName"));
						if(ordergoods.length()>=2){
							sb.append("等");
						}
						intent.putExtra("name", sb.toString());
						intent.putExtra("money", orderJson.optDouble("money"));
					} else {
						return;
					}
					intent.putExtra("pay_show", payTools);
					intent.putExtra("pay_type", 8);
					break;
				case 5://确认收货
					
					// Any item in status 2 switches the confirmation message. Confirming sends
					// status "6" with the order's "means", and handleResult closes the page when
					// the reply's result is 1.
					boolean status = false;
					for(int a = 0;a<goodsArray.length();a++){
						if(goodsArray.optJSONObject(a).optInt("status")==2){
							status = true; 
							break;
						}
					}
					//提醒确认收货
					new AlertDialog.Builder(StoreOrderDetailActivity.this)
							.setCancelable(false)
							.setMessage( status?getResources().getString(R.string.stores_confirm_isReception):getResources().getString(R.string.stores_confirm_receipt))
							.setPositiveButton(getResources().getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											
											// means falls back to "" when the order has no "means"
											// key.
											String means = "";
											if (orderJson.has("means")) {
												means = orderJson.optString("means");
											}
											showLoadingDialog(1001);
											
											RequestManager.getInstance().requestData(TaskType.TaskOrMethod_OrdersUpdateOrderStatus, 
													RequestManager.getInstance().updateOrderStatusParams(means, orderJson.optString("orderNum"),"6"),StoreOrderDetailActivity.this);
										}
								}).setNegativeButton(
																		getResources().getString(R.string.store_shopping_car_cancle),
																		null).show();
					
					
					
					break;
				case 6:// 立即评价
					intent = new Intent(StoreOrderDetailActivity.this, StoreGoodsListEvaluateActivity.class);
					intent.putExtra("orderNum", orderJson.optString("orderNum"));
					break;
				// Statuses 9 and 11 open a delete confirmation with only a positive button. intent
				// stays null, so nothing is started below.
				case 9: //删除订单  
				case 11:
					new AlertDialog.Builder(StoreOrderDetailActivity.this)
					.setMessage(getString(R.string.waring_delect_order))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showLoadingDialog(1001);
							RequestManager.getInstance().requestData(TaskType.TaskOrMethod_DeleteOrders, 
									RequestManager.getInstance().deleteOrdersParams(orderJson.optString("orderNum")), StoreOrderDetailActivity.this);
						}
					}).show();
					break;
				}
				
				// Only the pay and evaluate cases build an intent. The dialog cases start nothing
				// here.
				if(intent!=null){
					startActivity(intent);
				}
			
			}
		});
		
	}
	
	/**--> 为不同的状态显示相应的按钮*/
	public void updateStatusButtons(int status) {
		// The secondary button is hidden first. Status 1 shows it again as a cancel action, and
		// statuses 2 and 3 give it to focusRemindInput. Statuses 5 through 9 show the after-sale
		// entry and its icon, and this method never hides them again.
		findViewById(R.id.store_my_order_cancleOrder).setVisibility(View.GONE);
		switch (status) {
		case 1://待付款
			// A payType of 2 shows the grey label at index 1; other pay types show the highlighted
			// pay label at index 0.
			if(2 == orderJson.optInt("payType")){
				
				((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[1]);
				((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
				((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			} else {		
						((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[0]);
				((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_pay_bg);
					((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#DD514F"));

			}
			
			// 显示取消按钮
			findViewById(R.id.store_my_order_cancleOrder).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.store_my_order_cancleOrder)).setText(getString(R.string.store_cancle_order));
			// The cancel popup opens only when the reason list from onCreate was parsed into
			// orders.
			findViewById(R.id.store_my_order_cancleOrder).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(orders != null){
						showCancelPopup(v,orderJson.optString("orderNum"));
					}
					
				}
			});
			break;
		case 2:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[1]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			focusRemindInput();
			
			break;
		case 3:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[2]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			focusRemindInput();
			
			break;
		case 4:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[3]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			
		
			break;
		case 6: // 待评价状态
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(getResources().getString(R.string.stores_goods_to_evaluate));
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_pay_bg);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#DD514F"));
			findViewById(R.id.store_my_order_to_service).setVisibility(View.VISIBLE); // 显示联系客服
			findViewById(R.id.iv_kefu).setVisibility(View.VISIBLE);
			
			
			break;
		case 5:
			
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[5]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.bg_store_black);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#212121"));
			findViewById(R.id.store_my_order_to_service).setVisibility(View.VISIBLE); // 显示联系客服
			findViewById(R.id.iv_kefu).setVisibility(View.VISIBLE);
			break;
		// Status 11 also comes from event 58 and from handleResult after a delete. Its listener
		// replaces the one set in bindOrderDetail on the same button.
		case 11:// 删除订单
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(getString(R.string.store_delete_order));
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			findViewById(R.id.store_my_order_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(StoreOrderDetailActivity.this)
					.setMessage(getString(R.string.waring_delect_order))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showLoadingDialog(1001);
							RequestManager.getInstance().requestData(TaskType.TaskOrMethod_DeleteOrders, 
									RequestManager.getInstance().deleteOrdersParams(orderJson.optString("orderNum")), StoreOrderDetailActivity.this);
						}
					}).show();
				}
			});
			break;
		case 7:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[7]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			findViewById(R.id.store_my_order_to_service).setVisibility(View.VISIBLE); // 显示联系客服
			findViewById(R.id.iv_kefu).setVisibility(View.VISIBLE);
			break;
		case 8:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[8]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			findViewById(R.id.store_my_order_to_service).setVisibility(View.VISIBLE); // 显示联系客服
			findViewById(R.id.iv_kefu).setVisibility(View.VISIBLE);
			break;
		case 9:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[9]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			findViewById(R.id.store_my_order_to_service).setVisibility(View.VISIBLE); // 显示联系客服
			findViewById(R.id.iv_kefu).setVisibility(View.VISIBLE);
			break;
		case 10:
			((TextView) findViewById(R.id.store_my_order_confirm)).setText(payButtonLabels[10]);
			((TextView) findViewById(R.id.store_my_order_confirm)).setBackgroundResource(R.drawable.shape_store_car_bg);
			((TextView) findViewById(R.id.store_my_order_confirm)).setTextColor(Color.parseColor("#898989"));
			break;
		// An unknown status leaves the confirm button's text and style as they were.
		default:
			break;
		}
	}
	
	/**
	 * Passes the secondary button and order to the inherited bindHurryUpButton, then sets a new
	 * click listener on it. setOnClickListener replaces any listener set before, so a click
	 * focuses the remark box and raises the keyboard.
	 */
	private void focusRemindInput() {
		
		TextView remindTextView = ((TextView) findViewById(R.id.store_my_order_cancleOrder));
		
		bindHurryUpButton(remindTextView, orderJson);
		remindTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				remarkEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);     
			     //显示输入法   
				imm.showSoftInput(remarkEdit, 0);
			}
		});
	}
	
	/**
	 * Adds this page's remind frame and the two mask views to the base overlay toggling.
	 * buffleLayout and remarkEdit must already be set by bindOrderDetail.
	 */
	@Override
	protected void setBuffleVisible(boolean visible) {
		super.setBuffleVisible(visible);
		
		if (visible) {
			buffleLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.view_buffle).setVisibility(View.VISIBLE);
			findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			remarkEdit.requestFocus();
			
		} else {
			buffleLayout.setVisibility(View.GONE);
			findViewById(R.id.view_buffle).setVisibility(View.GONE);
			findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
		}
	}
	
	/*--> 底部遮罩的点击事件 */
	public void onNavBuffleClick(View view) {
		
		// The bottom mask shares the same close behavior as the main mask.
		this.onShadowClick(view);
	}
	
	/*--> 点击遮罩的处理方法 */
	public void onShadowClick(View view) {

		// Hides the keyboard and the overlay, then clears the remark so the next reminder starts
		// empty.
		CommonUtils.hideSoftInput(this);
		
		buffleLayout.setVisibility(View.GONE);
		findViewById(R.id.view_buffle).setVisibility(View.GONE);
		findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
		//点击遮罩时，清除提醒发货的备注
		remarkEdit.setText("");
	}
	
	/**--> 格式化时间显示 */
	public static String formatTime(long date) {
		// Treats the value as epoch milliseconds and formats it in the device's default time zone.
		// With a UTC zone, 0 gives "1970-01-01 00:00". A new formatter is built on each call.
		Date time = new Date(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(time);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 111 is the web view opened for TaskOrMethod_GetWay. An OK result there
		// closes this page.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			finish();
		}
		if(requestCode ==  Configs.REFUND_SUCCESS&& resultCode == RESULT_OK){
			try {
				// Writes the returned item status, refunded money and order status, with both
				// statuses stored as strings, then rebinds. A GoodStatus of "2" makes that row
				// show the disabled in-progress button and the cancel-refund button.
				JSONObject a = goodsArray.optJSONObject(selectedGoodsIndex);
				a.put("status", data.getStringExtra("GoodStatus"));
				a.put("money", data.getDoubleExtra("money", 0.00));
				orderJson.put("status", data.getStringExtra("OrderStatus"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bindOrderDetail();
		}
	}
	
	/**
	 * Every reply first dismisses the loading dialog, and null data is ignored. Remind errors
	 * appear in a dialog; other errors appear as a toast.
	 */
	@Override
	public void handleResult(TaskType taskType, Object data, boolean isPullToRefresh) {
		super.handleResult(taskType, data, isPullToRefresh);
		
		dismissLoadingDialog();
		
		if (data == null) {
			return;
		}
		
		if (data instanceof Error) {
			if (taskType == TaskType.TaskOrMethod_ShopAndOrdersRemindOrders) {
				new AlertDialog.Builder(this).setMessage(((Error) data).getMessage())
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { dialog.cancel(); }}).show();
			} else {
				Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
			}
			
		} else {	
			switch (taskType) {
			case TaskOrMethod_GetWay:
				dismissLoadingDialog();
				
				// Request code 111 makes an OK result from this web view close the page through
				// onActivityResult.
				Intent intent = new Intent(StoreOrderDetailActivity.this, WebViewActivity.class);
				intent.putExtra("result", data.toString());
				startActivityForResult(intent,111);
				break;
			case TaskOrMethod_OrdersUpdateOrderStatus: // 更新状态成功后关闭页面
				
				if (data instanceof JSONObject) {
					JSONObject reObj =(JSONObject) data;
					// The page closes only when the reply's result equals 1; any other value
					// leaves it open.
					int result = reObj.optInt("result");
					if(1 == result){
						finish();
					}
				}
				break;
			case TaskOrMethod_CancelUpdateOrderGoods:
				
				dismissLoadingDialog();
				Toast.makeText(this, getString(R.string.cancle_success), Toast.LENGTH_SHORT).show();
				// The handler registered in onCreate receives this event, resets the item at
				// cancelGoodsIndex to status 1 and rebinds.
				EventBus.getInstance().sendEvent(62, Integer.valueOf(cancelGoodsIndex));
				
				break;
			case TaskOrMethod_DeleteOrders:
				
				dismissLoadingDialog();
				if (data instanceof JSONObject) {
					JSONObject obj = ((JSONObject) data);
					Toast.makeText(this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
					// 更新和操作原列表的列表数据
					updateStatusButtons(11);
					EventBus.getInstance().sendEvent(59, new Object[0]);
					// 销毁此Activity
					finish();
				}
				break;
				
			case TaskOrMethod_ShopAndOrdersRemindOrders: // 提醒订单
				
				dismissLoadingDialog();
				if (data instanceof JSONObject) {
					
					JSONObject obj = ((JSONObject) data);
					Toast.makeText(this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
					
					// The handler receives event 60 and stamps remindDate on the order.
					EventBus.getInstance().sendEvent(60, new Object());
				
				}
				break;
				
			default:
				break;
			}
		}
	}
}
