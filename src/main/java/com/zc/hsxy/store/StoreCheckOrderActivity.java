/*
 * Drives the order confirmation screen for a cart that spans several shops, read as a JSON array
 * from the "ShoppingCar" intent extra. onCreate seeds each shop's discount fields and delivery
 * mode, wires the pay controls, computes the order total and inflates one view per shop. It then
 * asks RequestManager for the address list and registers a MessageCenter handler for address
 * changes. Each shop's price comes from computePrice, which also writes the applied discount back
 * into cartItems through putShopField; refreshShopPrice and updateTotalPrice run it again whenever
 * the discount row or the delivery mode changes. Tapping pay checks the address header, builds the
 * order with buildOrderJson and submits it, and taskFinished routes each server reply to the
 * address header or to the payment and result screens.
 */
package com.zc.hsxy.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewForScrollView;
import com.model.ImageOptions;
import com.model.MessageCenter;
import com.model.RequestManager;
import com.model.TaskType;
import com.model.entity.ShippingAddress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.CommonUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.entity.FullDiscountEntity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.phaset_unlinkage.MaxLengthFilter;
import com.zc.hsxy.store.OrderDiscountAdapter.DiscountType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：确认订单页面
 */

public class StoreCheckOrderActivity extends BaseActivity {

	/**
	 * Filled by buildOrderJson with the total, the pay type and the per-shop "data" array.
	 * taskFinished reads that array again to name the first goods item for the payment screen.
	 */
	private JSONObject orderJson = new JSONObject();
	/**
	 * Address list from the last address reply. When it is null or empty, the pay button asks the
	 * user to add an address instead of submitting.
	 */
	private JSONArray addresses;
	/**
	 * "1" when online payment is ticked, "2" for the other option. It is set from the first shop's
	 * payType string and changed by the two tick images, and it stays null if that string contains
	 * neither digit.
	 */
	private String payType;
	/**
	 * Order total kept by updateTotalPrice. It is shown in total_price and sent both as the
	 * order's "money" and as the payment screen's "money" extra.
	 */
	private double totalPrice = 0;

	/**
	 * Content of the delivery popup. It is replaced on every showDeliveryPopup call, so its
	 * listeners act on the most recently opened popup.
	 */
	private View popupView;
	/**
	 * One JSON object per shop, parsed from the intent extra. Besides the server fields it carries
	 * discountMoney, fullDiscountMoney, firstDiscountMoney and discountType, which computePrice
	 * overwrites and buildOrderJson sends.
	 */
	private JSONArray cartItems;

	/**
	 * Address block at the top of the screen. It is assigned in buildShopViews, so the address
	 * reply and the message handler can only use it after that call.
	 */
	LinearLayout addressHeader;
	private static final int requestCode = 1;
	/**
	 * Set by message 30 when the shown address id is reported. onResume reloads the list once and
	 * clears the flag again.
	 */
	private boolean needAddressRefresh = false;// 当前地址被修改后，需要重新获取地址列表
	private boolean addressEmptyShown = false;// 是否收到地址为空的值
	/**
	 * Id of the address shown in the header, taken from the list reply or from message 18.
	 * Messages 20 and 30 act only when their first element matches it, ignoring case.
	 */
	String addressId = null;
	/**
	 * Position of the shown address in the list. It is passed as the "index" extra to the address
	 * picker and reset to 0 when the selection is cleared.
	 */
	int addressIndex = 0;
	/**
	 * Kept so that onDestroy can unregister this handler from MessageCenter.
	 */
	Handler handler;

	/**
	 * 分别存储门店及指定的运送方式
	 */
	HashMap<String, Integer> deliverModes = new HashMap<String, Integer>();

	/**
	 * store adapter
	 */
	List<OrderDiscountAdapter> shopAdapters = new ArrayList<OrderDiscountAdapter>();
	/**
	 * Address built from the list reply or from messages 18 and 20. The pay button builds its own
	 * ShippingAddress from the header text and does not read this one.
	 */
	ShippingAddress shippingAddress;
	private PopupWindow deliveryPopup;//定义模式PopupWindow
	private PopupWindow payHintPopup;//定义支付成功后的提示popupwindow
	/**
	 * Building part of the chosen address. It is sent next to the header text when the order is
	 * submitted.
	 */
	private String building;//收货地址的门牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((PlatformApp) getApplication()).addActivity(this);

		// The base layout's container is emptied before this screen's own layout is set.
		baseContainer.removeAllViews();
		setContentView(R.layout.store_order);

		// Cart JSON passed in by the caller. A missing or unparsable extra leaves cartItems null,
		// and then none of the setup below runs.
		String string = getIntent().getStringExtra("ShoppingCar");

		try {
			cartItems = new JSONArray(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cartItems != null && cartItems.length() != 0) {
			// Every shop entry is prepared before any view is built, because the pricing code
			// reads both the discount fields and deliverModes.
			for (int i = 0; i < cartItems.length(); i++) {
				JSONObject json = cartItems.optJSONObject(i);

				try {
					// 初始化各种优惠金额
					json.put("discountMoney", "0");
					json.put("fullDiscountMoney", "0");
					json.put("firstDiscountMoney", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (json != null) {
					// A deliver value of exactly "1" (ignoring case) starts the shop in buyer
					// pickup mode 1. Any other value, including a comma-separated list, starts it
					// in shop delivery mode 0.
					String deliverType = json.optString("deliver");
					if (!CommonUtils.isEmpty(deliverType) && deliverType.equalsIgnoreCase("1")) {
						deliverModes.put(json.optString("shopId"), 1);
					} else {
						deliverModes.put(json.optString("shopId"), 0);
					}
				}
			}
			// The order of these calls matters. bindPayListeners reads the first shop's payType.
			// updateTotalPrice runs while shopAdapters is still empty, so it picks each shop's
			// discount by its fallback rules. buildShopViews then prints that totalPrice and
			// assigns addressHeader, which the address reply needs.
			bindPayListeners();
			updateTotalPrice(0, 0);
			buildShopViews();

			// 发送请求获取地址列表
			showProgressDialog(1001);
			// The reply arrives in taskFinished, which dismisses the progress dialog and fills the
			// address header.
			RequestManager.getInstance().request(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);

			/* 注册各地址刷新消息 */
			registerMessageHandler();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the request so that only one reload happens per flagged
		// change.
		if (needAddressRefresh) {
			needAddressRefresh = false;
			showProgressDialog(1001);
			RequestManager.getInstance().request(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
		}
		// Shows the add-address prompt in place of the address details.
		if (addressEmptyShown) {
			addressEmptyShown = false;
			addressHeader.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
			addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
			addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);
		}
	}

	// 付款
	private void bindPayListeners() {
		// The pay button first requires a non-empty address list and then a header address text of
		// at least five characters. If either check fails, it offers a dialog that opens
		// StoreAddAddressActivity with isFromOrder set.
		findViewById(R.id.pay_finish).setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// 判断用户是否有添加地址，已经添加地址，再判断是否选择地址

				if (!(addresses == null || addresses.length() == 0)) {

					// Despite the variable name, this is the text of the header's address label.
					String shopName = ((TextView) addressHeader.findViewById(R.id.store_address)).getText().toString();

					// The header address is written as the goods_consignee_shopname2 prefix, a
					// space and the address. The first five characters are dropped below, so
					// shorter text cannot hold an address.
					if (CommonUtils.isEmpty(shopName) || shopName.length() < 5) {
						new AlertDialog.Builder(StoreCheckOrderActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.add_address_null))
						        .setPositiveButton(getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
								        Intent intent = new Intent(StoreCheckOrderActivity.this, StoreAddAddressActivity.class);
								        intent.putExtra("isFromOrder", true);
								        startActivity(intent);
							        }
						        }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
					} else {

						// 取出地址
						// 街道
						shopName = shopName.substring(5);
						// 收货人
						String name = ((TextView) addressHeader.findViewById(R.id.store_consignee)).getText().toString()
						        .replace(getResources().getString(R.string.goods_consignee), "");
						// 电话
						String phone = ((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).getText().toString();

						// Submission goes ahead when every shop is in pickup mode, or when
						// address, consignee and phone are all non-empty. Example: two shops both
						// in mode 1 submit even with blank fields, because needsShippingAddress
						// returns false.
						if (!needsShippingAddress() || !(CommonUtils.isEmpty(shopName) || CommonUtils.isEmpty(name) || CommonUtils.isEmpty(phone))) {
							// 请求支付接口，进行支付
							showProgressDialog(1001);

							// The address sent is rebuilt from the header text plus the building
							// field, not from shippingAddress.
							ShippingAddress address = new ShippingAddress(shopName, name, phone, building);// 有地址得到地址类
							// buildOrderJson also refreshes orderJson, which taskFinished reads
							// when the save request returns.
							RequestManager.getInstance().request(TaskType.TaskOrMethod_OrdersSaveNewOrders, RequestManager.getInstance().buildJsonParams(buildOrderJson(cartItems, address)), StoreCheckOrderActivity.this);

						} else {
							Toast.makeText(StoreCheckOrderActivity.this, getResources().getString(R.string.selcted_address_null), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					new AlertDialog.Builder(StoreCheckOrderActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.add_address_null))
					        .setPositiveButton(getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        Intent intent = new Intent(StoreCheckOrderActivity.this, StoreAddAddressActivity.class);
							        intent.putExtra("isFromOrder", true);
							        startActivity(intent);
						        }
					        }).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
				}
			}
		});
		// The default payment choice follows only the first shop's payType string. Example: a
		// string holding "1" shows and ticks online payment with payType "1"; one holding "2"
		// shows and ticks the other option with "2"; one holding both runs both blocks.
		String payTypeStr = cartItems.optJSONObject(0).optString("payType");
		// 设置支付方式的默认值
		if (payTypeStr.contains("1")) {
			findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
			findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
			payType = "1";
		}
		if (payTypeStr.contains("2")) {
			findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
			findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
			((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
			payType = "2";
		}

		// When both digits are present, both options are visible and the tick and payType return
		// to online payment "1".
		if (payTypeStr.contains("1") && payTypeStr.contains("2")) {
			findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
			findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
			payType = "1";
			findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
			findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
		}

		// The two tick images work as a pair: tapping one unticks the other and sets payType,
		// which buildOrderJson and taskFinished read.
		findViewById(R.id.store_pay_online).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_red_option_tick);
				((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_option_no);
				payType = "1";

			}
		});

		findViewById(R.id.group_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.store_goods_cash).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ImageView) findViewById(R.id.store_pay_online)).setImageResource(R.drawable.list_option_no);
				((ImageView) findViewById(R.id.store_goods_cash)).setImageResource(R.drawable.list_red_option_tick);
				payType = "2";
			}
		});
	}

	// 填充门店列表
	private void buildShopViews() {
		((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + (new DecimalFormat("0.00").format(totalPrice)));

		// Assigned before the address reply can arrive, because onCreate sends the address request
		// only after this method returns.
		addressHeader = (LinearLayout) findViewById(R.id.head_view);
		// 跳转选择收货地址页面
		addressHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the address picker with the currently shown list position.
				Intent intent = new Intent(StoreCheckOrderActivity.this, StoreAddressPickerActivity.class);
				intent.putExtra("index", addressIndex);
				startActivity(intent);
			}
		});

		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.view_group);
		// Children are added in cartItems order. buildOrderJson relies on child i matching shop i
		// when it reads each remark.
		viewGroup.removeAllViews();
		if (cartItems != null) {
			for (int i = 0; i < cartItems.length(); i++) {
				final JSONObject shop = cartItems.optJSONObject(i);

				final View shopView = LayoutInflater.from(this).inflate(R.layout.store_check_order_list_item, null);
				shopView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// 门店名字
				((TextView) shopView.findViewById(R.id.store_name)).setText(shop.optString("shopName"));

				((EditText) shopView.findViewById(R.id.et_customer_message)).setFilters(new InputFilter[] { new MaxLengthFilter(this,
				        R.string.text_not_exceed_word, 100) });
				// 该门店合计
				((TextView) shopView.findViewById(R.id.store_my_order_count)).setText(String.format(getResources().getString(R.string.sum_to_order), shop.optString("totality")));

				// 收货点
				((TextView) shopView.findViewById(R.id.textview_deliver_address)).setText(getResources().getString(R.string.goods_consignee_shopname) + shop.optString("address"));

				// Each shop's remark field requests focus in turn; focus is moved away again at
				// the end of this method.
				shopView.findViewById(R.id.et_customer_message).setClickable(true);
				shopView.findViewById(R.id.et_customer_message).requestFocus();
				shopView.findViewById(R.id.et_customer_message).requestFocusFromTouch();
				/* 初始化运送方式 */
				String deliverType = shop.optString("deliver");
				if (!CommonUtils.isEmpty(deliverType) && deliverType.equalsIgnoreCase("1")) {
					shopView.findViewById(R.id.order_freight).setVisibility(View.GONE);
					((TextView) shopView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
				} else {
					shopView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) shopView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
				}
				if (!CommonUtils.isEmpty(deliverType) && !deliverType.contains(",")) {
					shopView.findViewById(R.id.store_send_goods).setEnabled(false);
					shopView.findViewById(R.id.arrow).setVisibility(View.GONE);
				} else {
					shopView.findViewById(R.id.store_send_goods).setEnabled(true);
					shopView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				}

				/* 初始化运费 */
				double freight = shop.optDouble("deliverFee");
				// totalMoney is the goods amount without the fee. It is compared with
				// fullReduction for free shipping and with newCustomerLimit for the first-order
				// offer.
				double totalMoney = CommonUtils.subtract(shop.optDouble("money"), shop.optDouble("deliverFee"));
				double fullDiscount = shop.optDouble("fullReduction");// 满
				// 新用户优惠
				double discountMoney = shop.optDouble("newCustomerLimit", 0.0);// 达到多少钱才生效
				double freeDiscountMoney = shop.optDouble("newCustomerDiscount", 0.0);// 减多少钱

				// 记录每个门店的各种优惠
				JSONArray discountTypesArray = new JSONArray();
				// 用于判断优惠信息是否有首单优惠，为１有首单优惠
				String realType = shop.optString("isFirst");
				/* 满减优惠及金额 */
				JSONArray discountAmount = shop.optJSONArray("fullDiscount");
				/* 初始化折扣率 */
				double discount = shop.optDouble("discount", 0.0);

				// These visibility settings are defaults; the delivery mode checks below override
				// them.
				shopView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
				shopView.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);
				// Builds at most one full-reduction row: the first tier found, walking the sorted
				// list from its end, whose amount the goods amount reaches. Example: the sorted
				// list [amount 50 off 5, amount 100 off 15] with goods amount 80 fails at 100 and
				// then matches 50, so the row shows "5.00". A goods amount below every tier adds
				// no row.
				if (discountAmount != null && discountAmount.length() > 0) {
					double compareToFuLLDiscountMoney = CommonUtils.subtract(shop.optDouble("money"), shop.optDouble("deliverFee"));
					List<FullDiscountEntity> lists = new ArrayList<FullDiscountEntity>();
					for (int j = 0; j < discountAmount.length(); j++) {
						lists.add(new FullDiscountEntity(discountAmount.optJSONObject(j).optDouble("amount", 0.0), discountAmount.optJSONObject(j).optDouble("discountAamount", 0.0)));

					}
					Collections.sort(lists);// 默认是升序，进行反向遍历从最大值向最小值遍历
					loop: for (int j = lists.size() - 1; j >= 0; j--) {
						if ((compareToFuLLDiscountMoney >= lists.get(j).getAmount())) {

							try {
								JSONObject json = new JSONObject().putOpt("fullDiscount", (new DecimalFormat("0.00")).format(lists.get(j).getDiscountAamount()));
								discountTypesArray.put(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break loop;
						}
					}
				}

				// 有折扣时
				if (discount > 0) {
					try {

						JSONArray jsonArray = shop.optJSONArray("goods");
						double totalPrice = 0.0;
						for (int j = 0; j < jsonArray.length(); j++) {

							totalPrice += jsonArray.optJSONObject(j).optDouble("price") * (jsonArray.optJSONObject(j).optInt("number"));
						}
						String discountValue = (new DecimalFormat("0.00")).format(totalPrice
						        - (CommonUtils.roundValue(discount * totalPrice * 0.1, 2)));
						JSONObject json = new JSONObject().putOpt("discount", discountValue);
						discountTypesArray.put(json);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				/* 新用户首单优惠 */
				if ((!CommonUtils.isBlank(realType) && realType.equalsIgnoreCase("1")) && freeDiscountMoney > 0 && totalMoney >= discountMoney) {
					try {
						JSONObject json = new JSONObject().putOpt("isFirst", (new DecimalFormat("0.00")).format(freeDiscountMoney));
						discountTypesArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				final TextView tv = (TextView) shopView.findViewById(R.id.store_my_order_count_sum);

				// 加入优惠列表
				final ListViewForScrollView lvPromptlMsg = (ListViewForScrollView) shopView.findViewById(R.id.listViewShopDiscount);

				// Rows are offered in the order full reduction, discount, first order. The
				// adapter's selected position decides which one computePrice applies.
				final OrderDiscountAdapter adapter = new OrderDiscountAdapter(discountTypesArray, this, shop);
				lvPromptlMsg.setAdapter(adapter);

				// Selecting a row reprices only this shop and then the grand total, through
				// refreshShopPrice.
				lvPromptlMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						adapter.setSelectedPosition(position);

						refreshShopPrice(adapter, tv);

					}
				});

				// Adapters are added in cartItems order, so updateTotalPrice can pair
				// shopAdapters.get(i) with shop i.
				shopAdapters.add(adapter);
				/*
				 * 初始化优惠信息 满减优惠 -> 新用户优惠 -> 折扣优惠 优惠条件及优惠有且仅有一次时，优惠才会生效
				 */
				double currentShopPrice = computePrice(shop, adapter.getDiscountType(adapter.selectedPosition));

				/* 根据运送方式确定商品价格 */
				// 买家自提
				if (deliverModes.get(shop.optString("shopId")) == 1) {

					// In pickup mode the fee is taken off only when deliver contains a comma. A
					// pickup-only shop keeps the price that computePrice returned. Example: money
					// 105, deliverFee 5, a comma in deliver and no discount give 100.
					if (shop.optString("deliver").contains(",")) {

						currentShopPrice = CommonUtils.subtract(currentShopPrice, shop.optDouble("deliverFee"));
					}

					shopView.findViewById(R.id.order_freight).setVisibility(View.GONE);
					shopView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
					// 买家自提
					((TextView) shopView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
					// In pickup mode nothing is charged for freight, whatever deliverFee holds.
					freight = 0;
				}

				else
				/* 商家配送 */
				{
					// 满足免运费条件时减去运费
					if (totalMoney >= fullDiscount && fullDiscount > 0) {
						// In shop delivery the fee is dropped when the goods amount meets a
						// positive fullReduction. Example: money 105, deliverFee 5 and
						// fullReduction 100 give a goods amount of 100, which meets 100, so the
						// price becomes 100 and freight becomes 0. With fullReduction 0 the fee
						// always stays.
						currentShopPrice = CommonUtils.subtract(currentShopPrice, shop.optDouble("deliverFee"));
						freight = 0;
					}

				}

				// The freight row is shown only for shop delivery with a non-zero deliverFee, and
				// it prints freight, which is 0 once the threshold was met.
				if (deliverModes.get(shop.optString("shopId")) == 0) {
					// 初始化运送方式文本
					((TextView) shopView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
					/* 初始化运费 */
					if (shop.has("deliverFee") && !CommonUtils.isEmpty(shop.optString("deliverFee")) && shop.optDouble("deliverFee", 0) != 0) {
						shopView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
						((TextView) shopView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh) + (new DecimalFormat("0.00").format(freight)));
					} else {
						shopView.findViewById(R.id.order_freight).setVisibility(View.GONE);
					}
				}

				// The same price rules run again in refreshShopPrice, which rewrites this label
				// after later changes.
				tv.setText(getResources().getString(R.string.money_sigh) + (new DecimalFormat("0.00").format(currentShopPrice)));

				// 选择门店配送方式
				shopView.findViewById(R.id.store_send_goods).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup gets this shop's data, view, adapter and price label, so a
						// change of mode reprices only this shop.
						showDeliveryPopup(shop, shopView, adapter, tv);
					}
				});

				// 该门店订单信息
				JSONArray details = shop.optJSONArray("goods");
				((LinearLayout) shopView.findViewById(R.id.order_goods_list)).removeAllViews();
				// One row per goods item, showing name, options, unit price, quantity and image.
				for (int j = 0; j < details.length(); j++) {
					View dishView = LayoutInflater.from(this).inflate(R.layout.store_order_list_item, null);
					dishView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					final JSONObject detail = details.optJSONObject(j);
					// 商品名称
					((TextView) dishView.findViewById(R.id.store_my_order_goods_name)).setText(detail.optString("goodsName"));

					// A non-blank newClasses takes the colour slot and hides the spec field.
					// Otherwise colour and spec are shown separately.
					if (!CommonUtils.isBlank(detail.optString("newClasses"))) {
						((TextView) dishView.findViewById(R.id.store_my_order_goods_color)).setText(detail.optString("newClasses"));
						// 规格
						dishView.findViewById(R.id.store_my_order_goods_size).setVisibility(View.GONE);

					} else {
						// 颜色
						if (detail.optString("colour") != null) {
							((TextView) dishView.findViewById(R.id.store_my_order_goods_color)).setText(detail.optString("colour"));
						}

						// 规格
						if (detail.optString("spec") != null) {
							((TextView) dishView.findViewById(R.id.store_my_order_goods_size)).setText(detail.optString("spec"));
						}
					}
					// 单价
					((TextView) dishView.findViewById(R.id.store_my_order_goods_price)).setText(getResources().getString(R.string.money_sigh)
					        + (new DecimalFormat("0.00").format(detail.optDouble("price"))));

					((TextView) dishView.findViewById(R.id.store_my_order_goods_sum)).setText("X" + detail.optString("number"));

					// 图片
					ImageLoader.getInstance().displayImage(detail.optString("image"), (ImageView) dishView.findViewById(R.id.store_my_order_goods_images), ImageOptions.defaultOptions);

					((LinearLayout) shopView.findViewById(R.id.order_goods_list)).addView(dishView);
				}

				// 显示商品总额
				((TextView) shopView.findViewById(R.id.tvGoodsCost)).setText(getResources().getString(R.string.money_sigh)
				        + (new DecimalFormat("0.00").format(CommonUtils.subtract(shop.optDouble("money"), shop.optDouble("deliverFee")))));
				// 把门店视图添加到列表中
				viewGroup.addView(shopView);
			}
		}
		// 焦点到外面
		findViewById(R.id.getFocus).setFocusable(true);
		// Each shop's remark field requested focus in the loop above; a neutral view takes focus
		// instead.
		findViewById(R.id.getFocus).setFocusableInTouchMode(true);
		findViewById(R.id.getFocus).requestFocus();
	}

	/**
	 * 填充门店地址<br>
	 * 注册消息处理函数,处理更新地址列表的请求<br>
	 */
	private void registerMessageHandler() {
		/* 注册消息中心 */
		MessageCenter.getInstance().register(handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is cast to Object[] for every code, including 19, which reads none of
				// it.
				Object[] entities = (Object[]) msg.obj;
				switch (msg.what) {
				/* 当前地址需要刷新 */
				case 30:
					// Code 30 only flags a reload for onResume, and only when its first element is
					// the shown address id.
					if (addressId != null && addressId.equalsIgnoreCase((String) entities[0])) {
						needAddressRefresh = true;
					}
					break;
				/* 当前地址信息变化 */
				case 20:
					// Code 20 layout: [0] id, [1] consignee, [2] phone, [3] address, [4] building.
					// The label shows the address alone, the building alone, or
					// "address(building)", depending on which part is empty.
					if (addressId != null && addressId.equalsIgnoreCase((String) entities[0])) {
						// 收货人
						((TextView) addressHeader.findViewById(R.id.store_consignee)).setText((String) entities[1]);
						// 电话
						((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).setText((String) entities[2]);
						// 地址
						if (CommonUtils.isEmpty((String) entities[4])) {
							// 无楼号
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[3]);
						} else if (CommonUtils.isEmpty((String) entities[3])) {
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[4]);
						} else {
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[3]
							        + "(" + (String) entities[4] + ")");
						}

						// shippingAddress is only created here when none exists; an existing one
						// keeps its values.
						if (shippingAddress == null) {
							shippingAddress = new ShippingAddress();
							shippingAddress.setAddress((String) entities[3]);
							shippingAddress.setName((String) entities[1]);
							shippingAddress.setPhone((String) entities[2]);
							shippingAddress.setBuilding((String) entities[4]);
						}
					}
					break;

				/* 重新获取地址列表 */
				case 19:
					// Code 19 reloads the address list at once, without a progress dialog.
					RequestManager.getInstance().request(TaskType.TaskOrMethod_UserAddressListUserAddress, null, StoreCheckOrderActivity.this);
					break;

				/* 选中地址 */
				case 18:
					// 填充数据
					if (entities != null && entities.length != 0 && !(entities[0] instanceof Boolean)) {
						// Code 18 layout: [0] consignee, [1] phone, [2] address, [3] list position
						// as Integer, [4] address id, [5] building. An empty array or a Boolean
						// first element takes the else branch, which clears the header.
						addressHeader.findViewById(R.id.store_add_address).setVisibility(View.GONE);
						addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
						addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.VISIBLE);

						// 收货人
						((TextView) addressHeader.findViewById(R.id.store_consignee)).setText((String) entities[0]);
						// 电话
						((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).setText((String) entities[1]);
						// 地址
						if (CommonUtils.isEmpty((String) entities[5])) {
							// 无楼号
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[2]);
						} else if (CommonUtils.isEmpty((String) entities[2])) {
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[5]);
						} else {
							((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + (String) entities[2]
							        + "(" + (String) entities[5] + ")");
						}

						// building feeds the next pay tap, addressIndex the next picker launch,
						// and addressId the checks in codes 20 and 30.
						building = (String) entities[5];
						addressIndex = (Integer) entities[3];// 记录选中的位置
						addressId = (String) entities[4];// 记录地址id

						if (shippingAddress == null) {

							shippingAddress = new ShippingAddress();
							shippingAddress.setAddress((String) entities[2]);
							shippingAddress.setName((String) entities[0]);
							shippingAddress.setPhone((String) entities[1]);
							shippingAddress.setBuilding((String) entities[5]);

						}

					} else {
						// With no selected address, the header shows the add-address prompt, and
						// the details are blanked so the pay button's length check fails.
						addressHeader.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
						addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
						addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);

						// 收货人
						((TextView) addressHeader.findViewById(R.id.store_consignee)).setText("");
						// 电话
						((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).setText("");
						// 地址
						((TextView) addressHeader.findViewById(R.id.store_address)).setText("");

						// building and addressId keep their previous values here; shippingAddress
						// stays non-null with blank fields.
						addressIndex = 0;

						if (shippingAddress != null) {
							shippingAddress.setAddress("");
							shippingAddress.setName("");
							shippingAddress.setPhone("");
						} else {
							shippingAddress = new ShippingAddress();
						}
					}

					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 弹出配送方式的PopupWindow
	 * 
	 * @param json
	 *            该门店的数据
	 * @param header
	 *            该门店的item布局
	 * @param adapter
	 *            该门店的优惠列表适配器
	 * @param price
	 *            该门店的金额
	 */
	private void showDeliveryPopup(final JSONObject json, final View header, final OrderDiscountAdapter adapter, final TextView price) {
		// Both options write the shop's mode into deliverModes before repricing, because
		// refreshShopPrice and buildOrderJson read the mode from there.
		popupView = LayoutInflater.from(this).inflate(R.layout.store_check_order_popupwindow_item, null);
		/* 初始化弹出框的点击事件 */
		popupView.findViewById(R.id.store_shopping_delivery_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ImageView) popupView.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_red_option_tick);
				((ImageView) popupView.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_option_no);
				deliverModes.put(json.optString("shopId"), 0);

				((TextView) header.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
				// The freight row shows the raw deliverFee whenever it is non-zero. The
				// free-shipping check applies only to the price, inside refreshShopPrice.
				if (json.has("deliverFee") && !CommonUtils.isEmpty(json.optString("deliverFee")) && json.optDouble("deliverFee", 0) != 0) {
					header.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) header.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(R.string.money_sigh)
					        + (new DecimalFormat("0.00").format(json.optDouble("deliverFee"))));
				} else {
					header.findViewById(R.id.order_freight).setVisibility(View.GONE);
				}
				// 刷新商品价格
				refreshShopPrice(adapter, price);

			}
		});
		popupView.findViewById(R.id.store_buyer_way_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ImageView) popupView.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_red_option_tick);
				((ImageView) popupView.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_option_no);
				// Pickup hides the freight row and shows the pickup address group.
				deliverModes.put(json.optString("shopId"), 1);
				header.findViewById(R.id.order_freight).setVisibility(View.GONE);
				header.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
				((TextView) header.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
				// 刷新商品价格
				refreshShopPrice(adapter, price);
			}
		});
		((TextView) popupView.findViewById(R.id.store_goods_place)).setText(getResources().getString(R.string.store_checkorder_goods_place) + json.optString("address"));
		// 创建一个PopupWindow对象
		deliveryPopup = new PopupWindow(popupView, CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this) / 3 * 2, true);
		// 设置背景
		deliveryPopup.setBackgroundDrawable(new BitmapDrawable());

		// The popup is focusable, spans the full screen width and two thirds of the screen height,
		// and outside touches are allowed to dismiss it.
		deliveryPopup.setOutsideTouchable(true);

		deliveryPopup.setAnimationStyle(R.style.popupwindow_animation_store_car);

		// Dims the activity window to 0.8 alpha while the popup shows; the dismiss listener
		// restores it to 1.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		getWindow().setAttributes(params);

		deliveryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				// popwindow消失后屏幕透明度恢复
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		// 填充数据
		switch (deliverModes.get(json.optString("shopId"))) {
		// The ticks follow the shop's current mode, so reopening the popup shows the last choice.
		case 0:
			((ImageView) popupView.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) popupView.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_option_no);

			break;
		case 1:
			((ImageView) popupView.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) popupView.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_option_no);

			break;

		default:
			break;
		}

		View deliveryView = LayoutInflater.from(this).inflate(R.layout.store_order, null);
		// Shown at the bottom edge, anchored to a freshly inflated store_order view rather than to
		// the layout on screen.
		deliveryPopup.showAtLocation(deliveryView, Gravity.BOTTOM, 0, 0);
		// 关闭按钮
		popupView.findViewById(R.id.store_popup_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only dismisses the popup; any mode already picked stays in deliverModes.
				deliveryPopup.dismiss();

			}
		});

	}

	/**
	 * 刷新该门店的价格<br>
	 * 
	 * @param adapter
	 *            该门店的优惠列表适配器
	 * @param price
	 *            该门店的金额
	 */

	private void refreshShopPrice(final OrderDiscountAdapter adapter, final TextView price) {
		// Stays 0 when the adapter returns no shop.
		double currentShopPrice = 0.0;
		// Discount type of the selected row; computePrice applies it and records it in cartItems.
		DiscountType type = adapter.getDiscountType(adapter.selectedPosition);

		JSONObject json = adapter.getShop();

		if (json != null) {
			// The goods amount, meaning money less deliverFee, decides free shipping below.
			double compareToFullDiscount = json.optDouble("money") - json.optDouble("deliverFee");
			double fullDiscount = json.optDouble("fullReduction");
			double discountMoney = json.optDouble("newCustomerDiscount", 0.0);

			// 首单满
			double firstDicountPrice = json.optDouble("newCustomerLimit", 0.0);

			double discount = json.optDouble("discount", 0.0);

			// 用于判断优惠信息是否有首单优惠，为1时有首单优惠
			String realType = json.optString("isFirst");
			/* 满减优惠及金额 */
			JSONArray discountAmount = json.optJSONArray("fullDiscount");
			currentShopPrice = computePrice(json, type);

			// Same delivery rules as in buildShopViews. Example: pickup with a comma in deliver
			// takes deliverFee 5 off a computed 105, giving 100.
			if (deliverModes.get(json.optString("shopId")) == 1) {

				if (json.optString("deliver").contains(",")) {
					currentShopPrice = CommonUtils.subtract(currentShopPrice, json.optDouble("deliverFee"));
				}
			} else {
				if (compareToFullDiscount >= fullDiscount && fullDiscount > 0) {
					currentShopPrice = CommonUtils.subtract(currentShopPrice, json.optDouble("deliverFee"));
				}
			}
			price.setText(getResources().getString(R.string.money_sigh) + (new DecimalFormat("0.00").format(currentShopPrice)));
		}

		// Redraws the rows so the new selection shows. A shopPrice of exactly 0 is not used as an
		// override by updateTotalPrice, which then recomputes this shop from its adapter.
		adapter.notifyDataSetChanged();
		updateTotalPrice(json.optLong("shopId"), currentShopPrice);
	}

	// 提交订单 - 1.支付
	public String buildOrderJson(JSONArray shops, ShippingAddress shippingAddress) {
		// Builds one entry per shop. An exception while building a shop is printed, and that shop
		// is left out of "data" while the others are still sent.
		JSONArray ordersJson = new JSONArray();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shopJson = new JSONObject();
			JSONObject shop = shops.optJSONObject(i);

			try {
				double goodsMoney = 0.0;
				// Parses the total label after its first character, the currency sign, so
				// goodsMoney is the whole order total. The "money" set from it below is
				// overwritten by allMoney before the entry is stored.
				String tvTotalPrice = ((TextView) findViewById(R.id.total_price)).getText().toString();
				if (!CommonUtils.isEmpty(tvTotalPrice) && tvTotalPrice.length() > 0) {
					goodsMoney = Double.parseDouble(tvTotalPrice.substring(1, tvTotalPrice.length()));
				}

				// Unboxes the shop's mode; onCreate gave every shopId a key.
				int type = deliverModes.get(shop.optString("shopId"));

				// The remark comes from the shop view at the same index, since buildShopViews adds
				// views in cartItems order.
				EditText etCustomerMessage = (EditText) ((LinearLayout) findViewById(R.id.view_group)).getChildAt(i).findViewById(R.id.et_customer_message);

				JSONObject jsonAddress = new JSONObject();
				jsonAddress.put("address", shippingAddress.getAddress());
				jsonAddress.put("name", shippingAddress.getName());
				jsonAddress.put("phone", shippingAddress.getPhone());

				shopJson.put("shopId", shop.optString("shopId"));
				shopJson.put("shopName", shop.optString("shopName"));
				// 金额
				shopJson.put("money", goodsMoney);
				// 地址
				shopJson.put("deliver", jsonAddress);

				// 运送方式
				shopJson.put("means", type);

				// 支付方式
				shopJson.put("payType", payType);
				shopJson.put("userRemark", etCustomerMessage.getText().toString());

				// 优惠金额
				shopJson.put("discountMoney", cartItems.optJSONObject(i).optString("discountMoney"));
				shopJson.put("discountType", cartItems.optJSONObject(i).optString("discountType"));
				shopJson.put("fullDiscountMoney", cartItems.optJSONObject(i).optString("fullDiscountMoney"));
				shopJson.put("firstDiscountMoney", cartItems.optJSONObject(i).optString("firstDiscountMoney"));

				shopJson.put("firstDiscountLimit", cartItems.optJSONObject(i).optString("newCustomerLimit"));
				shopJson.put("discount", cartItems.optJSONObject(i).optString("discount"));
				shopJson.remove("totality");
				JSONArray orderGoodJson = new JSONArray();
				JSONArray details = shop.optJSONArray("goods");
				double allMoney = 0.0;
				// Copies each goods line and sums price times number. Example: items of 30 times 2
				// and 40 times 1 give 100.
				for (int j = 0; j < details.length(); j++) {
					JSONObject json = details.optJSONObject(j);
					JSONObject so = new JSONObject();
					if (!CommonUtils.isBlank(json.optString("newClasses"))) {
						so.put("newClasses", json.optString("newClasses"));
					} else {
						// 颜色
						so.put("colour", json.optString("colour"));
						// 规格
						so.put("spec", json.optString("spec"));
					}
					so.put("goodsId", json.optString("goodsId"));
					// 单价
					so.put("price", json.optDouble("price"));
					// 购物车编号
					so.put("shoppingCarId", json.optString("shoppingCarId"));

					so.put("image", json.optString("image"));// 商品图片
					// 数量
					so.put("number", json.optInt("number"));

					so.put("goodsName", details.optJSONObject(j).optString("goodsName"));// 商品名字
					orderGoodJson.put(so);
					allMoney += (json.optDouble("price")) * (json.optInt("number"));
				}

				// 三者之一
				if (shop.optDouble("fullDiscountMoney") > 0) {
					allMoney = CommonUtils.subtract(allMoney, shop.optDouble("fullDiscountMoney"));

				} else if (shop.optDouble("discountMoney") > 0) {
					allMoney = CommonUtils.subtract(allMoney, shop.optDouble("discountMoney"));
				} else if (shop.optDouble("firstDiscountMoney") > 0) {
					allMoney = CommonUtils.subtract(allMoney, shop.optDouble("firstDiscountMoney"));
				}

				// 门店配送且未满足免运费条件时传运费,否则传0
				if (deliverModes.get(shop.optString("shopId")) == 0) {
					// Example: allMoney 90 in delivery mode, with money 105, deliverFee 5 and
					// fullReduction 120. The goods amount 100 is below 120, so deliverFee 5 is
					// sent and allMoney becomes 95. With fullReduction 100, the fee would be sent
					// as 0 and allMoney would stay 90.
					if (CommonUtils.subtract(shop.optDouble("money"), shop.optDouble("deliverFee")) >= shop.optDouble("fullReduction") && shop.optDouble("fullReduction") > 0) {
						shopJson.put("deliverFee", 0);
					} else {
						shopJson.put("deliverFee", shop.optDouble("deliverFee"));
						// 当不满足满减优惠时,加上运费
						allMoney += shop.optDouble("deliverFee", 0);

					}
				} else {
					// 买家自提
					shopJson.put("deliverFee", 0);

				}
				// 门店单项总额
				shopJson.put("money", allMoney);
				shopJson.put("goods", orderGoodJson);
				ordersJson.put(shopJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The top-level money is the field kept by updateTotalPrice, not a sum of the per-shop
			// allMoney values.
			orderJson.put("money", totalPrice);
			orderJson.put("payType", payType);

			orderJson.put("data", ordersJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		orderJson.toString();

		// The same orderJson instance is reused on every call, so its keys are overwritten each
		// time.
		return orderJson.toString();

	}

	// 设置数据

	private void updateTotalPrice(long shopId, double shopPrice) {
		// Recomputes every shop's price and sums them. shopId and shopPrice let one just-changed
		// shop use the price its caller already worked out.
		double totalPrice = 0.0;
		double sum = 0.0;
		for (int i = 0; i < cartItems.length(); i++) {
			JSONObject json = cartItems.optJSONObject(i);
			double money = 0;
			if (json != null) {
				long id = json.optLong("shopId");

				// Goods amount without the fee, used for the free-shipping and first-order
				// thresholds.
				double goodsMoney = CommonUtils.subtract(json.optDouble("money"), json.optDouble("deliverFee"));

				double fullDiscount = json.optDouble("fullReduction");// 满优惠

				String realType = json.optString("isFirst");
				double discountMoney = json.optDouble("newCustomerDiscount", 0.0);
				// 首单满
				double firstDicountPrice = json.optDouble("newCustomerLimit", 0.0);
				// 门店各商品满减及折扣信息
				double shopOffsetMoney = 0.0;
				/* 遍历满减优惠 分别取出满减信息 */
				JSONArray fullDatas = json.optJSONArray("fullDiscount");
				if (fullDatas != null) {
					for (int s = 0; s < fullDatas.length(); s++) {
						// 满条件
						JSONObject fullJson = fullDatas.optJSONObject(s);
						double full = fullJson.optDouble("discountAamount");
						double offset = fullJson.optDouble("amount");
						if (goodsMoney >= offset && full > shopOffsetMoney) {
							shopOffsetMoney = full;
						}
					}
				}

				// Sorted tiers used only by the fallback branch below, which compares against
				// lists.get(0).
				List<FullDiscountEntity> lists = new ArrayList<FullDiscountEntity>();
				if (fullDatas != null && fullDatas.length() > 0) {
					for (int m = 0; m < fullDatas.length(); m++) {
						lists.add(new FullDiscountEntity(fullDatas.optJSONObject(m).optDouble("amount", 0.0), fullDatas.optJSONObject(m).optDouble("discountAamount", 0.0)));
					}
					Collections.sort(lists);
				}
				// 折扣优惠
				double discount = json.optDouble("discount", 0.0);

				// 修改过某门店时
				if (shopId != 0 && shopId == id && shopPrice != 0) {
					money = shopPrice;
				} else {
					/* 一开始一定是三者优惠中的一个 */

					if (shopAdapters.size() > 0 && shopAdapters.size() == cartItems.length()) {
						OrderDiscountAdapter adapter = shopAdapters.get(i);
						money = computePrice(json, adapter.getDiscountType(adapter.selectedPosition));
					} else {

						// Before the adapters exist, the first applicable discount wins, in the
						// order full reduction, rate discount, first order; otherwise money stays
						// unchanged. Example: with sorted tiers at 50 and 100, a goods amount of
						// 60 picks FullDiscount; at 40 a discount of 8 would pick Discount.
						if (fullDatas != null && fullDatas.length() > 0 && lists.size() > 0 && goodsMoney >= lists.get(0).getAmount()) {

							money = computePrice(json, DiscountType.FullDiscount);
						} else if (discount > 0.0) {
							money = computePrice(json, DiscountType.Discount);
						} else if (!CommonUtils.isBlank(realType) && realType.equalsIgnoreCase("1") && discountMoney > 0 && goodsMoney >= firstDicountPrice) {
							money = computePrice(json, DiscountType.IsFirst);
						} else {
							money = json.optDouble("money");
						}
					}
					/* 根据运送方式确定商品价格 */
					// 买家自提
					if (deliverModes.get(json.optString("shopId")) == 1) {

						// Same pickup rule as in buildShopViews: the fee is removed only when
						// deliver contains a comma.
						if (json.optString("deliver").contains(",")) {
							money = CommonUtils.subtract(money, json.optDouble("deliverFee"));
						}
					} else {
						// 商家配送
						if (goodsMoney >= fullDiscount && fullDiscount > 0) {
							// Same free-shipping rule as in buildShopViews: a positive
							// fullReduction met by the goods amount removes the fee.
							money = CommonUtils.subtract(money, json.optDouble("deliverFee"));
						}
					}

				}

			}
			// A null shop entry adds 0 to the sum.
			sum += money;

		}
		// 保留两位小数
		totalPrice = CommonUtils.round(sum + totalPrice, 2, 6);
		// Rounded through CommonUtils.round(sum, 2, 6). The label prints the double directly,
		// without DecimalFormat, and buildOrderJson later parses this label.
		this.totalPrice = totalPrice;
		((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh) + (totalPrice));

	}

	/**
	 * Returns the shop's price after one discount type and records that discount in cartItems;
	 * callers handle deliverFee afterwards.
	 */
	private double computePrice(JSONObject json, DiscountType num) {
		// Starts from money; callers treat money less deliverFee as the goods amount.
		double momey = json.optDouble("money");

		switch (num) {
		// Needs a non-empty fullDiscount array, because lists.get(step) is read without a size
		// check. If no tier is reached, step falls back to 0, the check below fails, and both the
		// price and the recorded fields stay as they were. Example: a goods amount of 80 with
		// sorted tiers [50 off 5, 100 off 15] takes 5 off.
		case FullDiscount:
			// 有优惠,跳至此处,未优惠不进入此
			JSONArray disCountAmouonts = json.optJSONArray("fullDiscount");

			double compareToDiscountMoney = json.optDouble("money") - json.optDouble("deliverFee");

			List<FullDiscountEntity> lists = new ArrayList<FullDiscountEntity>();
			for (int j = 0; j < disCountAmouonts.length(); j++) {
				lists.add(new FullDiscountEntity(disCountAmouonts.optJSONObject(j).optDouble("amount", 0.0), disCountAmouonts.optJSONObject(j).optDouble("discountAamount", 0.0)));
			}
			Collections.sort(lists);

			boolean isExistLike = false;
			int step = 0;

			loop: for (int k = lists.size() - 1; k >= 0; k--) {
				if (compareToDiscountMoney >= lists.get(k).getAmount()) {
					step = k;
					isExistLike = true;
					break loop;
				}
			}
			if (!isExistLike) {
				step = 0;
			}
			if ((json.optDouble("money") - json.optDouble("deliverFee")) >= lists.get(step).getAmount()) {
				momey -= lists.get(step).getDiscountAamount();
				putShopField(json, "fullDiscountMoney", (new DecimalFormat("0.00")).format(lists.get(step).getDiscountAamount()));
				putShopField(json, "discountMoney", "0");
				putShopField(json, "firstDiscountMoney", "0");
				// discountType stays "" for full reduction, while the rate and first-order cases
				// record "2" and "3".
				putShopField(json, "discountType", "");
			}

			break;
		case Discount:
			double money = CommonUtils.subtract(json.optDouble("money"), json.optDouble("deliverFee"));
			// Applies the rate to the goods amount and adds deliverFee back, so callers can still
			// remove the fee. Example: money 105, deliverFee 5 and discount 8 give 100*8*0.1+5 =
			// 85.
			momey = money * json.optDouble("discount") * 0.1 + json.optDouble("deliverFee");
			JSONArray jsonArray = json.optJSONArray("goods");
			double totalPrice = 0.0;
			for (int j = 0; j < jsonArray.length(); j++) {

				totalPrice += jsonArray.optJSONObject(j).optDouble("price") * (jsonArray.optJSONObject(j).optInt("number"));
			}
			// The recorded saving uses the price times number total instead, as the row in
			// buildShopViews does. Example: a total of 100 at discount 8 records "20.00".
			putShopField(json, "discountMoney",
			        (new DecimalFormat("0.00")).format(totalPrice - (CommonUtils.roundValue(json.optDouble("discount") * totalPrice * 0.1, 2))));

			putShopField(json, "fullDiscountMoney", "0");
			putShopField(json, "firstDiscountMoney", "0");
			/* 判断优惠方式 */

			putShopField(json, "discountType", "2");
			break;
		case IsFirst:
			// Takes newCustomerDiscount off money without checking isFirst or newCustomerLimit
			// here. Those are checked where the row is offered and in the updateTotalPrice
			// fallback.
			momey = CommonUtils.subtract(momey, json.optDouble("newCustomerDiscount"));

			putShopField(json, "firstDiscountMoney", json.optString("newCustomerDiscount"));
			/* 判断优惠方式 */
			putShopField(json, "fullDiscountMoney", "0");
			putShopField(json, "discountMoney", "0");

			putShopField(json, "discountType", "3");
			break;
		case NoDiscount:
			// The price stays at money, and all discount fields are reset so buildOrderJson
			// subtracts nothing.
			putShopField(json, "firstDiscountMoney", "0");
			putShopField(json, "fullDiscountMoney", "0");
			putShopField(json, "discountMoney", "0");
			putShopField(json, "discountType", "");
			break;
		default:
			break;
		}
		// deliverFee is still included unless a caller removes it.
		return momey;
	}

	/**
	 * 保存该门店的各项优惠金额
	 * 
	 * @param json
	 *            该门店的数据
	 * @param key
	 * @param value
	 */
	private void putShopField(JSONObject json, String key, String value) {
		// Matches shops by shopId, ignoring case, and writes the value into every matching
		// cartItems entry. This is how discount results reach buildOrderJson.
		for (int i = 0; i < cartItems.length(); i++) {
			if (cartItems.optJSONObject(i).optString("shopId").equalsIgnoreCase(json.optString("shopId"))) {
				try {
					cartItems.optJSONObject(i).put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 支付成功后弹出提示框
	 */
	private void showPaySuccessHint() {
		LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater1.inflate(R.layout.store_car_hint, null);
		// Background alpha 200 of 255, so the hint is slightly see-through.
		popupView.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
		((ImageView) popupView.findViewById(R.id.icon_pay_succeed)).setVisibility(View.VISIBLE);
		((TextView) popupView.findViewById(R.id.store_car_hint)).setText(getResources().getString(R.string.pay_success));
		// Two thirds of the screen width and one fifth of its height, shown centred.
		payHintPopup = new PopupWindow(popupView, CommonUtils.getScreenWidth(this) / 3 * 2, CommonUtils.getScreenHeight(this) / 5, true);
		payHintPopup.setBackgroundDrawable(new BitmapDrawable());
		payHintPopup.setOutsideTouchable(true);

		payHintPopup.showAtLocation(popupView.findViewById(R.id.store_car_hints), Gravity.CENTER, 0, 0);

		// Dismisses itself after 800 ms. The GetWay branch of taskFinished also dismisses it on
		// its own 800 ms timer.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (payHintPopup != null && payHintPopup.isShowing()) {
					try {
						// A failure while dismissing is ignored.
						payHintPopup.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}, 800L);

	}

	/**
	 * 判断是否需要收货地址，存在门店发货时，需要收货地址
	 * 
	 * @return
	 */
	private boolean needsShippingAddress() {
		// Becomes true as soon as one shop is in shop delivery mode 0. It is false for an
		// all-pickup cart or an empty cartItems.
		boolean need = false;
		for (int i = 0; i < cartItems.length(); i++) {
			String shopId = cartItems.optJSONObject(i).optString("shopId");
			if (deliverModes != null && deliverModes.containsKey(shopId) && deliverModes.get(shopId) == 0) {
				need = true;
				break;
			}
		}
		return need;
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);

		// Every reply first closes the progress dialog. An Error result shows its message and
		// nothing else runs, and a null result is ignored.
		dismissProgressDialog();
		if (result != null) {
			if (result instanceof Error) {
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				switch (taskType) {
				// 获取地址
				case TaskOrMethod_UserAddressListUserAddress:
					// A reply without "items" and a reply with an empty list both reset
					// shippingAddress and show the add-address prompt; only the empty list also
					// opens the dialog.
					if (((JSONObject) result).has("items")) {
						addresses = ((JSONObject) result).optJSONArray("items");

						if (addresses != null && addresses.length() > 0) {
							addressHeader.findViewById(R.id.store_add_address).setVisibility(View.GONE);
							addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.VISIBLE);
							addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.VISIBLE);
							boolean defaultIsExists = false;
							// 若有默认地址，则加载默认地址
							JSONObject json = null;
							// The first entry with mark 1 is the default; otherwise entry 0 is
							// used. Example: marks [0, 1, 1] select index 1.
							for (int i = 0; i < addresses.length(); i++) {
								json = addresses.optJSONObject(i);
								if (json != null && json.optInt("mark") == 1) {
									defaultIsExists = true;
									addressIndex = i;
									break;
								}
							}
							// 不存在默认地址，则加载选中地址列表中的第0个
							if (!defaultIsExists) {
								json = addresses.optJSONObject(0);
								addressIndex = 0;
							}
							// 填充地址
							if (json != null) {
								// 收货人
								((TextView) addressHeader.findViewById(R.id.store_consignee)).setText(getResources().getString(R.string.goods_consignee) + json.optString("name"));
								// 电话
								((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).setText(json.optString("phone"));
								// 楼号
								if (CommonUtils.isEmpty(json.optString("building"))) {
									((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + json.optString("address"));
								} else if (CommonUtils.isEmpty(json.optString("address"))) {
									((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + json.optString("address")
									        + json.optString("building"));
								} else {
									((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " "
									        + json.optString("address") + "(" + json.optString("building") + ")");
								}
								// Records the chosen address for later messages, for the pay
								// button's building value, and for shippingAddress.
								addressId = json.optString("id");
								building = json.optString("building");
								shippingAddress = new ShippingAddress(json.optString("address"), json.optString("name"), json.optString("phone"), building);
							}
							break;
						} else {
							shippingAddress = null;
							addressHeader.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
							addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
							addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);

							new AlertDialog.Builder(StoreCheckOrderActivity.this).setCancelable(false)
							        .setMessage(getResources().getString(R.string.add_address_null)).setPositiveButton(getResources().getString(R.string.go_add_address), new DialogInterface.OnClickListener() {
								        @Override
								        public void onClick(DialogInterface dialog, int which) {
									        Intent intent = new Intent(StoreCheckOrderActivity.this, StoreAddAddressActivity.class);
									        intent.putExtra("isFromOrder", true);
									        startActivity(intent);
								        }
							        })
							        .setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
						}
					} else {
						shippingAddress = null;
						addressHeader.findViewById(R.id.store_add_address).setVisibility(View.VISIBLE);
						addressHeader.findViewById(R.id.store_order_layout).setVisibility(View.GONE);
						addressHeader.findViewById(R.id.store_order_arrow).setVisibility(View.GONE);

					}
					break;

				// 提交订单
				case TaskOrMethod_OrdersSaveNewOrders:
					// Non-JSON replies are ignored. A "result" of "1" means the order was saved:
					// payType "2" goes straight to StorePayFinishActivity, and other payment types
					// go to a payment screen.
					if (!(result instanceof JSONObject)) {

					} else if (((JSONObject) result).optString("result").equals("1")) {

						// 订单提交成功
						// 如果直接支付调用支付方式，如果不是在线支付不调用
						if (payType.equalsIgnoreCase("2")) {
							startActivity(new Intent(StoreCheckOrderActivity.this, StorePayFinishActivity.class));
							finish();
						} else {
							// 提交数据返回前一页，跳转付款页
							Intent intent;
							if (((JSONObject) result).optString("dealNumber") != null) {
								// A payTools string containing "9" selects PayWebActivity,
								// otherwise CommodityDetails. Both receive dealNumber and the
								// payTools string.
								if (((JSONObject) result).optString("payTools").contains("9")) {
									intent = new Intent(this, PayWebActivity.class);
								} else {
									intent = new Intent(this, CommodityDetails.class);
								}
								intent.putExtra("dealNumber", ((JSONObject) result).optString("dealNumber"));

								intent.putExtra("pay_show", ((JSONObject) result).optString("payTools"));

								JSONArray datas = null;
								// The payment title is the first goods name of the first shop
								// entry in orderJson, with 等 appended when there are two or more
								// shops or that shop has two or more goods. Example: one shop with
								// items A and B gives "A等".
								if ((orderJson.optJSONArray("data") != null) && orderJson.optJSONArray("data").length() > 0) {
									datas = orderJson.optJSONArray("data");
								}
								if (datas.optJSONObject(0) != null) {

									JSONObject goodJson = datas.optJSONObject(0);
									if (goodJson.optJSONArray("goods") != null && goodJson.optJSONArray("goods").optJSONObject(0) != null) {
										StringBuffer name = new StringBuffer();
										name.append(goodJson.optJSONArray("goods").optJSONObject(0).optString("goodsName"));
										if ((datas.length() >= 2) || (goodJson.optJSONArray("goods")).length() >= 2) {
											name.append("等");
										}
										intent.putExtra("name", name.toString());
										// The amount passed on is the field kept by
										// updateTotalPrice, the same value sent as the order's
										// top-level money.
										intent.putExtra("money", totalPrice);
										intent.putExtra("pay_type", 7);
										startActivity(intent);
										finish();
									}
								}
							}
						}
					} else {
						// 订单提交失败
						Toast.makeText(StoreCheckOrderActivity.this, getResources().getString(R.string.store_commint_order_err), Toast.LENGTH_SHORT).show();
					}
					break;

				// 支付结果返回接口
				case TaskOrMethod_GetWay:

					// 显示自定义Toast
					showPaySuccessHint();

					// 0.8秒后操作
					new Handler().postDelayed(new Runnable() {
						// After the same 800 ms the hint is closed if it is still showing, and
						// payType picks the next screen. "2" opens StorePayFinishActivity with an
						// empty dealNumber; anything else opens WebViewActivity with the raw
						// result string.
						@Override
						public void run() {
							if (payHintPopup != null && payHintPopup.isShowing()) {
								payHintPopup.dismiss();
							}

							// 货到付款时跳到成功界面,否则到WebView
							if (payType.equalsIgnoreCase("2")) {
								Intent intent = new Intent(StoreCheckOrderActivity.this, StorePayFinishActivity.class);
								intent.putExtra("dealNumber", "");
								startActivity(intent);
								finish();

							} else {

								Intent intent = new Intent(StoreCheckOrderActivity.this, WebViewActivity.class);
								intent.putExtra("result", result.toString());
								intent.putExtra("isNeedSuccessPage", true);
								startActivity(intent);
								finish();
							}

						}
					}, 800L);

					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * 从地址列表中，得到选中的地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. The returned extras refill the header text but leave
		// addressId, building and shippingAddress unchanged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) // RESULT_OK = -1
			{
				// 收货人
				((TextView) addressHeader.findViewById(R.id.store_consignee)).setText(data.getStringExtra("Name"));
				// 电话
				((TextView) addressHeader.findViewById(R.id.store_consignee_phone)).setText(data.getStringExtra("Phone"));
				// 地址
				((TextView) addressHeader.findViewById(R.id.store_address)).setText(getResources().getString(R.string.goods_consignee_shopname2) + " " + data.getStringExtra("Address"));

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so MessageCenter stops delivering address messages to this
		// screen after it is destroyed.
		if (handler != null) {
			MessageCenter.getInstance().unregister(handler);
		}
		((PlatformApp) getApplication()).removeActivity(this);
	}

}
