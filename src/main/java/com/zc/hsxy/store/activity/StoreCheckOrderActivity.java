/*
 * Renders a checkout screen for the cart entries passed in the intent as a JSON array, one entry
 * per shop. onCreate parses that array, clears each shop's discount fields and records a delivery
 * mode per shop, then initView wires the pay options and initViewGroup builds one card per shop
 * with its goods, discount choices and freight. The cart array is shared, mutable state:
 * offerOrDiscount writes the chosen discount amounts back into it through saveData, and
 * setAllPrices and comBination later read those fields. The pay button checks the address and, in
 * buy mode, the minimum order, then submits the payload that comBination builds. taskFinished
 * fills the address header from the address list reply and routes the order reply to a payment or
 * finish screen, while EventManager messages keep the header in step with address changes.
 */
package com.zc.hsxy.store.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.priledor.ListViewForScrollView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.data.Deliver;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.entity.FullDiscountEntity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;
import com.zc.hsxy.store.adapter.DiscountAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything runs on the main thread: DataLoader replies arrive in taskFinished and address events
 * in the handler registered by initEventHandler, and both edit the same header views and address
 * fields.
 */
public class StoreCheckOrderActivity extends BaseActivity {
	private Context mContext;
	/**
	 * onActivityResult copies the Name, Phone and Address extras into the header only for this
	 * request code and RESULT_OK.
	 */
	private static final int REQUEST_CODE = 1;
	private LinearLayout mListViewHeaderView;
	/**
	 * Filled from the "items" array of the address list reply; while it is null or empty, the pay
	 * button shows the add-address dialog instead of submitting.
	 */
	private JSONArray mAddressList;
	/**
	 * Each element describes one shop: shopId, shopName, money (goods cost plus deliverFee),
	 * deliverFee, goods, deliver, payType and the discount rules; the discountMoney,
	 * fullDiscountMoney, firstDiscountMoney and discountType fields are rewritten as the user
	 * picks discounts.
	 */
	private JSONArray mShoppingCarArr;
	/**
	 * One payload object for the whole checkout; comBination overwrites its money, payType and
	 * data keys, and taskFinished reads its "data" array to name the goods on the payment screen.
	 */
	private JSONObject newJsonObj = new JSONObject();
	/**
	 * Grand total for all shops; setAllPrices sets it rounded to two places, and it is sent as the
	 * payload's top-level money and as the money extra for payment.
	 */
	private double allPrices = 0.0;
	/**
	 * Reassigned for every card that initViewGroup builds, so after the loop it holds the freight
	 * label of the last card.
	 */
	private TextView mTvFullReduction;
	private PopupWindow mPopWindowForList;
	/**
	 * Set by handler message 30 when the address shown in the header changes; onResume then clears
	 * it and reloads the address list.
	 */
	private boolean isRefresh = false;
	/**
	 * When set, onResume switches the header back to its add-address state.
	 */
	private boolean isRefresh_tolist = false;
	/**
	 * Id of the address shown in the header; messages 30 and 20 act only when their first element
	 * matches it, ignoring case.
	 */
	String mCurrentAddressId = null;
	/**
	 * Position of the header address in the address list, passed to the address picker so it can
	 * mark the current choice.
	 */
	int mAddressIndex = 0;
	Handler mHandlerAddress;
	Deliver mCurrentDeliver;
	private PopupWindow popWindow;
	/**
	 * "1" is online payment and "2" is cash; a "2" sends a successful order straight to
	 * StorePayFinishActivity instead of a payment screen.
	 */
	private String mPayType;
	/**
	 * Building of the header address, passed as the fourth Deliver argument when the order is
	 * submitted.
	 */
	private String mbuilding;

	/**
	 * Maps each shopId to a mode: 1 hides the freight row and shows the shop's pickup address, 0
	 * shows the delivery-time row and freight; the freight rules in setShopAllCost, setAllPrices
	 * and comBination all branch on it.
	 */
	HashMap<String , Integer> mMeansMap = new HashMap<String , Integer>();
	/**
	 * Holds one DiscountAdapter per card in build order; setAllPrices only uses it when its size
	 * equals the number of shops, matching adapter i to shop i.
	 */
	List<DiscountAdapter> adapterList = new ArrayList<DiscountAdapter>();

	/**
	 * Last discount type chosen through setShopAllCost; setAllPrices consults it when a
	 * percentage-discount shop has no adapter to ask.
	 */
	private DiscountAdapter.DiscountType mDiscountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivityStore(this);
		// Clears the base activity's main layout before this screen installs its own content.
		mMainLayout.removeAllViews();
		mContext = this;
		setContentView(R.layout.store_order);
		// The cart arrives as the JSON text of an array, parsed below into mShoppingCarArr.
		String shopArr = this.getIntent().getStringExtra("ShoppingCar");
		// Buy mode turns on the per-goods quantity stepper in initViewGroup and the sendingFee
		// check when paying.
		if(this.getIntent().getBooleanExtra("isBuy", false)) {
			isBuy = true;
		}
		
		// A parse failure leaves mShoppingCarArr null, and the check below then returns before any
		// view or handler is set up.
		try {
			mShoppingCarArr = new JSONArray(shopArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if( mShoppingCarArr == null || mShoppingCarArr.length() == 0) {
			return;
		}

		// Each checkout starts with all three discount amounts at "0", so comBination sends
		// nothing until offerOrDiscount stores the user's choice.
		for(int i = 0; i<mShoppingCarArr.length();i++){
			JSONObject sca = mShoppingCarArr.optJSONObject(i);
			// 每次结账 , 先去除商铺的全部优惠
			try {
				sca.put("discountMoney","0");
				sca.put("fullDiscountMoney","0");
				sca.put("firstDiscountMoney","0");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The shop's deliver string picks the starting mode: exactly "1" (ignoring case) gives
			// mode 1, and anything else, such as "0,1" or an empty string, gives mode 0.
			if(sca!=null) {
				String deliver = sca.optString("deliver");
				if(!Utils.isTextEmpty(deliver) && deliver.equalsIgnoreCase("1")) {
					mMeansMap.put(sca.optString("shopId"), 1);
				} else {
					mMeansMap.put(sca.optString("shopId"), 0);
				}
			}
		}

		// initView runs first because it reads the first shop's payType and sets mPayType before
		// any order can be built.
		initView();
		// Runs before initViewGroup, which prints allPrices into the total label; with adapterList
		// still empty each shop's discount is chosen by the fallback rules in setAllPrices.
		setAllPrices(0, 0);
		// Adds the shop cards and fills adapterList, which later calls to setAllPrices rely on.
		initViewGroup();
		// taskFinished removes this dialog with removeDialogCustom when the address list reply
		// arrives.
		showDialogCustom(1001);
		// The reply reaches taskFinished under TaskOrMethod_UserAddressListUserAddress, which
		// fills the header and mAddressList.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
		// The handler registered here stays until onDestroy removes it.
		initEventHandler();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the address list once after message 30 has reported a change to the current
		// address, so the header shows the edited data.
		if(isRefresh) {
			isRefresh = false;
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
		}
		// Hides the address details and arrow and shows the add-address prompt instead.
		if(isRefresh_tolist) {
			isRefresh_tolist = false;
			mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
					View.VISIBLE);
			mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
					View.GONE);
			mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
					View.GONE);
		}
		

	}
	private void initView() {
		// Pay button: checks for an address, then the buy-mode minimum, and only then submits the
		// order.
		findViewById(R.id.pay_finish).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// With no saved address the user is offered StoreAddAddressActivity, opened with
				// isFromOrder set to true.
				if (mAddressList == null || mAddressList.length() == 0) {
					new AlertDialog.Builder(mContext).setCancelable(false)
							.setMessage(mContext.getResources().getString(R.string.add_address_null))
							.setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent it = new Intent(mContext, StoreAddAddressActivity.class);
											it.putExtra("isFromOrder", true);
											startActivity(it);
										}
									}).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
				} else {
					// The address is read back from the header label, which taskFinished and the
					// handler fill as a label prefix, a space and the address text; text shorter
					// than five characters counts as no address.
					String buildingAddress = 
							((TextView) mListViewHeaderView.findViewById(R.id.store_address)).getText().toString();
					if (Utils.isTextEmpty(buildingAddress) || buildingAddress.length() < 5) {
						new AlertDialog.Builder(mContext).setCancelable(false)
								.setMessage(mContext.getResources().getString(R.string.add_address_null))
								.setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent it = new Intent(mContext, StoreAddAddressActivity.class);
												it.putExtra("isFromOrder", true);
												startActivity(it);
											}
										}).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
						return;
					}
					// Drops the first five characters of the header text, a length the check above
					// ensures, and keeps the rest as the delivery address.
					buildingAddress = buildingAddress.substring(5);
					// Removes the goods_consignee label that taskFinished puts in front of the
					// name.
					String name = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).getText().toString().replace(getResources().getString(R.string.goods_consignee), "");
					String phone = ((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).getText().toString();
					// Address, name and phone are required only when at least one shop is in mode
					// 0; if every shop is in mode 1, empty values pass.
					if (hasDeliver()) {
						if (Utils.isTextEmpty(buildingAddress) || Utils.isTextEmpty(name) || Utils.isTextEmpty(phone)) {
							Toast.makeText(mContext, getResources().getString(R.string.selcted_address_null), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// 起送金额限制
					if(isBuy && mShoppingCarArr.optJSONObject(0).has("sendingFee")){
						// Only the first shop and its first goods are checked against sendingFee.
						JSONObject oj=mShoppingCarArr.optJSONObject(0);
						JSONArray goodsArr=oj.optJSONArray("goods");
						DecimalFormat df=new DecimalFormat("##0.##");
						//取第一个
						JSONObject good=goodsArr.optJSONObject(0);
						// Example: number 2 at price 7.5 gives 15; with sendingFee 20 the toast
						// reports a shortfall of 5, formatted by "##0.##" without trailing zeros,
						// and nothing is submitted.
						double goodPrace=good.optInt("number")*good.optDouble("price");
						if(goodPrace<oj.optDouble("sendingFee")){
							Toast.makeText(mContext, oj.optString("shopName")+oj.optDouble("sendingFee")+"起送，还差"+df.format(oj.optDouble("sendingFee")-goodPrace)+"元", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The dialog is removed in taskFinished when the order reply arrives.
					showDialogCustom(1001);
					// mbuilding comes from the header's current address and goes in as the
					// building.
					Deliver deliver = new Deliver(buildingAddress, name, phone,mbuilding);
					// comBination builds the JSON for every shop from the current cart and the
					// header fields; the reply arrives in taskFinished as
					// TaskOrMethod_OrdersSaveNewOrders.
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OrdersSaveNewOrders,
							DataLoader.getInstance().setsaveOrders(comBination(mShoppingCarArr, deliver)), StoreCheckOrderActivity.this);
				}
			}
		});
		{
			// The first shop's payType decides which pay options appear: "1" shows online, "2"
			// shows cash, and a string with both shows both with online ticked. Example "1,2": the
			// first block sets "1", the second ticks cash and sets "2", and the third ticks online
			// again and sets "1". With neither digit, both stay hidden and mPayType keeps its
			// current value.
			String payTypeStr = mShoppingCarArr.optJSONObject(0).optString("payType");
			if(payTypeStr.contains("1")){
				this.findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
				this.findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
				ImageView imageViewOnLine = (ImageView) findViewById(R.id.store_pay_online);
				imageViewOnLine.setImageResource(R.drawable.list_red_option_tick);
				ImageView imageView = (ImageView) findViewById(R.id.store_goods_cash);
				imageView.setImageResource(R.drawable.list_option_no);
				mPayType = "1";
			}
			if(payTypeStr.contains("2")){
				this.findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
				this.findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.store_pay_online);
				imageView.setImageResource(R.drawable.list_option_no);
				ImageView imageView1 = (ImageView) findViewById(R.id.store_goods_cash);
				imageView1.setImageResource(R.drawable.list_red_option_tick);
				mPayType = "2";
			}
			if(payTypeStr.contains("1") && payTypeStr.contains("2")){
				this.findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
				this.findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
				mPayType = "1";
				
				this.findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
				this.findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
				ImageView imageViewOnLine = (ImageView) findViewById(R.id.store_pay_online);
				imageViewOnLine.setImageResource(R.drawable.list_red_option_tick);
				ImageView imageView = (ImageView) findViewById(R.id.store_goods_cash);
				imageView.setImageResource(R.drawable.list_option_no);
			}
		}

		// Ticks online payment and untick cash; the choice is read from mPayType when comBination
		// runs and when the reply arrives.
		findViewById(R.id.store_pay_online).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView) findViewById(R.id.store_pay_online);
				imageView.setImageResource(R.drawable.list_red_option_tick);
				ImageView imageView1 = (ImageView) findViewById(R.id.store_goods_cash);
				imageView1.setImageResource(R.drawable.list_option_no);
				mPayType = "1";
			}
		});
		// Back button closes the screen without submitting.
		findViewById(R.id.group_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Ticks cash payment; with "2" a successful order goes to StorePayFinishActivity without a
		// payment screen.
		findViewById(R.id.store_goods_cash).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView) findViewById(R.id.store_pay_online);
				imageView.setImageResource(R.drawable.list_option_no);
				ImageView imageView1 = (ImageView) findViewById(R.id.store_goods_cash);
				imageView1.setImageResource(R.drawable.list_red_option_tick);
				mPayType = "2";
			}
		});
	}

	/**
	 * Builds one card per shop and is run again in full whenever a quantity changes in buy mode,
	 * so every card and total is recomputed from mShoppingCarArr.
	 */
	private void initViewGroup() {
		((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh)
				+ new DecimalFormat("0.00").format(allPrices));
		// Tapping the address header opens the address picker with the current index; its choice
		// comes back through handler message 18.
		mListViewHeaderView = (LinearLayout) findViewById(R.id.ll_head_view);
		mListViewHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent selcetAdd = new Intent(mContext, StoreAddressPickerActivity.class);
				selcetAdd.putExtra("index", mAddressIndex);
				startActivity(selcetAdd);
			}
		});
		LinearLayout contentLinearLayout = (LinearLayout) findViewById(R.id.view_group);
		// Clearing first keeps repeated builds from stacking cards; card i in view_group then
		// matches shop i, which comBination and setShopAllCost rely on when they look up a card by
		// index.
		contentLinearLayout.removeAllViews();

		for(int j = 0 ; mShoppingCarArr != null && j <  mShoppingCarArr.length() ; j++) {
			final JSONObject obj = mShoppingCarArr.optJSONObject(j);
			View v = LayoutInflater.from(mContext).inflate(R.layout.store_check_order_list_item, null);
			// Each remark field is limited to 100 characters by MaxTextLengthFilter, which shows
			// the text_not_exceed_word message.
			v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((TextView) v.findViewById(R.id.store_name)).setText(obj.optString("shopName"));
			((EditText) v.findViewById(R.id.et_customer_message)).setFilters(new InputFilter[] { new MaxTextLengthFilter(mContext,R.string.text_not_exceed_word, 100) });
			((TextView) v.findViewById(R.id.store_my_order_count))
					.setText(String.format(getResources().getString(R.string.sum_to_order), obj.optString("totality")));
			((TextView) v.findViewById(R.id.textview_deliver_address)).setText(getResources().getString(
					R.string.goods_consignee_shopname)
					+ obj.optString("address"));
			// Reassigned for each card, so after the loop it points at the last card's freight
			// label.
			mTvFullReduction = ((TextView) v.findViewById(R.id.store_my_order_sum));
			v.findViewById(R.id.et_customer_message).setClickable(true);
			v.findViewById(R.id.et_customer_message).requestFocus();
			v.findViewById(R.id.et_customer_message).requestFocusFromTouch();
			final String deliver = obj.optString("deliver");
			// A deliver value of exactly "1" labels the card as pickup and hides freight; mode
			// changes further down can override this.
			if(!Utils.isTextEmpty(deliver)&&deliver.equalsIgnoreCase("1")) {
				v.findViewById(R.id.order_freight).setVisibility(View.GONE);
				((TextView) v.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
			} else {
				v.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
			}
			// A non-empty deliver without a comma offers one mode only, so the mode picker is
			// disabled and its arrow hidden; a comma list or an empty value keeps the picker
			// active.
			if (!Utils.isTextEmpty(deliver) && !deliver.contains(",")) {
				v.findViewById(R.id.store_send_goods).setEnabled(false);
				v.findViewById(R.id.arrow).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.store_send_goods).setEnabled(true);
				v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			}


			/**
			 * 优惠相关计算start
			 */
			final double deliverFee = obj.optDouble("deliverFee");
			// Cost of the goods alone: money includes deliverFee, so subtracting it gives the base
			// that the discount thresholds are compared against.
			double goodsCost = Utils.aSubtract(obj.optDouble("money"),obj.optDouble("deliverFee"));
			// Goods cost at or above this value waives the delivery fee; zero or a missing value
			// never waives it.
			final double fullReduction = obj.optDouble("fullReduction");
			// New-customer amount and threshold default to 0 when absent, which keeps the
			// new-customer entry off the list.
			final double newCustomerDiscount = obj.optDouble("newCustomerDiscount", 0);
			final double newCustomerLimit = obj.optDouble("newCustomerLimit", 0);

			// 用于适配器数据
			final  JSONArray discountDatas = new JSONArray();

			// Each discount that applies adds one single-key entry (fullDiscount, discount or
			// isFirst) to discountDatas, and the adapter shows these as choices.
			final String isFirst = obj.optString("isFirst");
			final JSONArray fullDiscount = obj.optJSONArray("fullDiscount");
			final double disCountPersent = obj.optDouble("discount", 0);
			// Freight is shown and the pickup address hidden by default; the mode branches below
			// override both.
			v.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
			v.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);

			// Freight to display: starts at the fee and drops to 0 for pickup or when the
			// free-shipping threshold is reached.
			double needToReduction = deliverFee;

			// Goods cost is compared with each tier; tiers are put in FullDiscountEntity's natural
			// order and scanned from the end, and only the first tier whose amount is reached is
			// added, with its reduction formatted to two decimals.
			if(fullDiscount != null && fullDiscount.length()>0){
				double totalFreePrice = Utils
						.aSubtract(obj.optDouble("money"), obj.optDouble("deliverFee"));


				ArrayList<FullDiscountEntity> list = new ArrayList<>();
				for (int i = 0; i< fullDiscount.length();i++){
					list.add(new FullDiscountEntity(fullDiscount.optJSONObject(i).optDouble("amount",0),fullDiscount.optJSONObject(i).optDouble("discountAamount",0)));
				}

				Collections.sort(list);
				for (int i = list.size()-1;i>=0;i--){
					if (totalFreePrice >= list.get(i).getAmount()) {
						try {
							discountDatas.put(new JSONObject().putOpt("fullDiscount",new DecimalFormat("0.00").format(list.get(i).getDiscountAamount())));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// The discount field is in tenths: amount times discount times 0.1 is the price paid.
			// Example: goods totalling 40 at discount 8.5 give 34.00, so the entry shows a saving
			// of "6.00".
			if(disCountPersent>0){
				try {
					JSONArray goodsArr = obj.optJSONArray("goods");
					double amount = 0.0;
					for (int i=0;i<goodsArr.length();i++){
						amount+=goodsArr.optJSONObject(i).optDouble("price")*goodsArr.optJSONObject(i).optInt("number");
					}
					String format = new DecimalFormat("0.00").format( amount-Utils.round(Double.valueOf(amount * obj.optDouble("discount") * 0.1),2).doubleValue());
					discountDatas.put(new JSONObject().putOpt("discount",format));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The new-customer entry needs isFirst "1", a positive amount and goods cost at or
			// above the limit; with limit 20 and goods cost 18 it is left out.
			if ((!Utils.isTextEmptyNull(isFirst) && isFirst.equalsIgnoreCase("1"))) {
				if (newCustomerDiscount > 0 && goodsCost >= newCustomerLimit){
					try {
						discountDatas.put(new JSONObject().putOpt("isFirst",new DecimalFormat("0.00").format(newCustomerDiscount)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			/**
			 * 优惠相关计算end
			 */
			final TextView sum = (TextView) v.findViewById(R.id.store_my_order_count_sum);
			// Shows the discount entries inside the scrolling card.
			ListViewForScrollView mListView = (ListViewForScrollView) v.findViewById(R.id.listViewShopDiscount);

			// The adapter keeps the shop object, so setShopAllCost can get back to the shop from
			// the adapter alone.
			final DiscountAdapter discountAdapter = new DiscountAdapter(discountDatas,this, obj);
			mListView.setAdapter(discountAdapter);
			// Picking a discount makes it the adapter's current position and recalculates this
			// card's total and the grand total.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					discountAdapter.setCurrentPosition(position);
					setShopAllCost(discountAdapter,sum);
				}
			});
			// Kept in card order so that setAllPrices can pair adapter i with shop i.
			adapterList.add(discountAdapter);

			// 获取店铺总消费
			double totalConsumption = offerOrDiscount(obj,discountAdapter.getItem(discountAdapter.getCurrentPosition()));

			// 买家自拿
			if(mMeansMap.get(obj.optString("shopId")) == 1) {
				// In mode 1 the fee is removed from the total only when the shop offers more than
				// one mode (a comma in deliver). Example: a total of 33 with fee 3 and deliver
				// "0,1" shows 30.
				if(obj.optString("deliver").contains(",")){
					totalConsumption = Utils.aSubtract(totalConsumption, obj.optDouble("deliverFee"));
				}
				// Pickup shows the shop address group instead of the freight row.
				v.findViewById(R.id.order_freight).setVisibility(View.GONE);
				v.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
				needToReduction = 0.0;
			} else {
				// 免运费
				if (goodsCost >= fullReduction && fullReduction > 0) {
					// Free shipping: with goods cost 50, fullReduction 50 and fee 3, the fee comes
					// off the total and freight shows 0.00.
					totalConsumption = Utils.aSubtract(totalConsumption, obj.optDouble("deliverFee"));
					needToReduction = 0.0;
				}
			}
			// 送货上门
			if(mMeansMap.get(obj.optString("shopId")) == 0) {
				((TextView) v.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
				// In mode 0 the freight row is hidden when the fee is missing, empty or zero;
				// otherwise it shows needToReduction, which is 0.00 once free shipping applies.
				if(!obj.has("deliverFee") || Utils.isTextEmpty(obj.optString("deliverFee")) || obj.optDouble("deliverFee",0)==0){
					v.findViewById(R.id.order_freight).setVisibility(View.GONE);
				}else{
					v.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(
							R.string.money_sigh)
							+ new DecimalFormat("0.00").format(needToReduction));
				}
			}

			// mList holds the shop's delivery time slots; the row is tagged with the array so
			// popPickChooseTimeView can read it when tapped.
			if(obj.has("mList")) { // 商家是否有送达时间
				JSONArray mListJsonArray = obj.optJSONArray("mList");
				View sendGoodsTimeView = v.findViewById(R.id.store_send_goods_time_rl_id);
				if (mListJsonArray.length() > 0) {  // 有送达时间显示 , 没有不显示
					sendGoodsTimeView.setTag(mListJsonArray);
					sendGoodsTimeView.setVisibility(View.VISIBLE);
                    
					sendGoodsTimeView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popPickChooseTimeView(v);
                        }
                    });
				}
			}


			// The card total includes the chosen discount and the mode and freight adjustments
			// made above.
			sum.setText(getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(totalConsumption));
			
			// In buy mode the grand total label is set from this card's total instead of the value
			// setAllPrices computed.
			if(isBuy) {
				allPrices = totalConsumption;
				((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh)
						+ new DecimalFormat("0.00").format(allPrices));
			}

			/**
			 * 配送选择
			 */
			v.findViewById(R.id.store_send_goods).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Opens the mode popup for this shop, passing the card, adapter and total
					// label so the popup can update them.
					onSendGoodsClick(obj ,v,discountAdapter,sum);
				}
			});

			// One row per goods item under this card.
			JSONArray goods = obj.optJSONArray("goods");
			((LinearLayout) v.findViewById(R.id.order_goods_list)).removeAllViews();
			for (int i = 0; i < goods.length(); i++) {
				View v1 = LayoutInflater.from(mContext).inflate(R.layout.store_order_list_item, null);
				v1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				final JSONObject value = goods.optJSONObject(i);
				((TextView) v1.findViewById(R.id.store_my_order_goods_name)).setText(value.optString("goodsName"));
				// 新属性：商品分类
				if (!Utils.isTextEmptyNull(value.optString("newClasses"))) {
					((TextView) v1.findViewById(R.id.store_my_order_goods_color))
							.setText(value.optString("newClasses"));
					// With newClasses set it is shown in the colour slot and the size field is
					// hidden; otherwise colour and spec are shown.
					v1.findViewById(R.id.store_my_order_goods_size).setVisibility(View.GONE);
				} else {
					if (value.optString("colour") != null) {
						((TextView) v1.findViewById(R.id.store_my_order_goods_color)).setText(value
								.optString("colour"));
					}
					if (value.optString("spec") != null) {
						((TextView) v1.findViewById(R.id.store_my_order_goods_size))
								.setText(value.optString("spec"));
					}
				}

				((TextView) v1.findViewById(R.id.store_my_order_goods_price)).setText(getResources().getString(
						R.string.money_sigh)
						+ new DecimalFormat("0.00").format(value.optDouble("price")));
				((TextView) v1.findViewById(R.id.store_my_order_goods_sum)).setText("X" + value.optString("number"));
				// In buy mode totality follows the goods number, and a stepper replaces the fixed
				// quantity label.
				if(isBuy) {
					try {
						obj.put("totality", value.optString("number"));
						((TextView) v.findViewById(R.id.store_my_order_count))
						.setText(String.format(getResources().getString(R.string.sum_to_order), obj.optString("totality")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					v1.findViewById(R.id.ll_count).setVisibility(View.VISIBLE);
					((TextView) v1.findViewById(R.id.store_my_order_goods_sum)).setVisibility(View.GONE);
					final TextView tvCount = (TextView) v1.findViewById(R.id.tv_count);
					tvCount.setText(value.optString("number"));
                    v1.findViewById(R.id.fl_add).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Adds one to the count, stores it as the number of the first
									// shop's first goods and sets that shop's money to count times
									// price plus deliverFee. Example: price 12, fee 2, count 2 to
									// 3 gives money 38; initViewGroup then rebuilds every card
									// from the updated cart.
									int count = Integer.valueOf(tvCount.getText().toString());
									tvCount.setText(String.valueOf(++count));
									try {
										JSONObject oj = mShoppingCarArr.optJSONObject(0);
										JSONObject json= oj.optJSONArray("goods").optJSONObject(0);
									    json.put("number",count);
										obj.put("totality", value.optString("number"));
										oj.put("money",count*json.optDouble("price")+oj.optDouble("deliverFee"));
										initViewGroup();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
                    v1.findViewById(R.id.fl_minus).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									int count = Integer.valueOf(tvCount.getText().toString());
									// The count never drops below 1; at 1 a tap does nothing.
									if(count > 1) {
										try {
											tvCount.setText(String.valueOf(--count));
											JSONObject oj = mShoppingCarArr.optJSONObject(0);
											JSONObject json= oj.optJSONArray("goods").optJSONObject(0);
										    json.put("number", count);
											obj.put("totality", value.optString("number"));
											oj.put("money", count*json.optDouble("price")+oj.optDouble("deliverFee"));
											initViewGroup();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								}
							});
				}

				// Loads the goods image with the shared display options for this list.
				ImageLoader.getInstance().displayImage(value.optString("image"),
						(ImageView) v1.findViewById(R.id.store_my_order_goods_images),
						ImageLoaderConfigs.displayImageOptionsBg);
				((LinearLayout) v.findViewById(R.id.order_goods_list)).addView(v1);
			}
			((TextView) v.findViewById(R.id.tvGoodsCost)).setText(getResources().getString(
					R.string.money_sigh)
					+ new DecimalFormat("0.00").format(Utils
							.aSubtract(Double.valueOf(obj.optDouble("money")), Double.valueOf(obj
									.optDouble("deliverFee")))));
			// Card added at index j, matching shop j in mShoppingCarArr.
			contentLinearLayout.addView(v);
		}
		// Gives focus to the getFocus view last, after each card's remark field has asked for it.
		findViewById(R.id.getFocus).setFocusable(true);
		findViewById(R.id.getFocus).setFocusableInTouchMode(true);
		findViewById(R.id.getFocus).requestFocus();
	}
	/**
	 * Row that opened the time picker; chooseSendTime writes the chosen time into it.
	 */
	private View timeOptionView;  // 传入View
	private OptionsPopupWindow optionsPopupWindow; // 初始化OptionsPopupWindow插件
	/**
	 * Options shown in the time picker, in the same order as the picker positions.
	 */
	private ArrayList timeListData;  // 各种时间的数据
	/**
	 * Shows the chosen option in the row and stores it in mMealTime, which comBination sends as
	 * mealTime while isDeliverTime is true.
	 */
	private void chooseSendTime(int position) { // 选择时间后的更新显示
		TextView mtime=(TextView) timeOptionView.findViewById(R.id.store_shopping_time_tv_id);
		mtime.setText((String)timeListData.get(position));
		mMealTime = (String)timeListData.get(position);
	}
	/**
	 * Options list: a fixed first entry equal to the default mMealTime, then each sendTime from
	 * the row's tag. Example: two slots give three options, and position 2 picks the second slot.
	 */
	private void popPickChooseTimeView(View v) { // 弹出PickView
		JSONArray mListJsonArray = (JSONArray) v.getTag();
		ArrayList list = new ArrayList<>();
		list.add("立即配送");
		for (int i=0;i<mListJsonArray.length();i++){
			list.add(mListJsonArray.optJSONObject(i).optString("sendTime"));
		}
		timeOptionView = v;
		this.timeListData = list;

		// The picker is created once and reused; its list and listeners are set again on each
		// call, so a selection always reads the current timeListData.
		if (optionsPopupWindow == null) {
			optionsPopupWindow = new OptionsPopupWindow(mContext);
		}
		optionsPopupWindow.setPicker(list);
		optionsPopupWindow.setSelectOptions(0);//默认选中第一
		// Only the first picker column is used; picking updates the row and closes the picker.
		optionsPopupWindow.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int option2, int option3) {
				//选中后相关逻辑
				chooseSendTime(options1);
				optionsPopupWindow.dismiss();

			}
		});
		optionsPopupWindow.setOnOptionsCancelListener(new OptionsPopupWindow.OnOptionsCancelListener() {

			@Override
			public void onOptionsCancel() {
				optionsPopupWindow.dismiss();
			}
		});
		// Shown at the bottom of the screen, anchored to the first child of the content view.
		optionsPopupWindow.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0) , Gravity.BOTTOM, 0, 0);
	}

	@SuppressWarnings("deprecation")
	private void initEventHandler() {
		// Registers with EventManager and keeps the handler in mHandlerAddress, so onDestroy can
		// remove it.
		EventManager.getInstance().setHandlerListenner(mHandlerAddress = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message is expected to carry an Object array or null in obj, and is cast
				// before the switch.
				Object[] o = (Object[]) msg.obj;
				switch (msg.what) {
				// Message 30 only flags a refresh when its id matches the header address; the
				// reload happens in onResume.
				case 30:
					if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) o[0])) {
						isRefresh = true;
					}
					break;
				// Message 19 asks for the address list again; the reply is handled in
				// taskFinished.
				case 19:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress,
							null, StoreCheckOrderActivity.this);
					break;
				// Message 20 carries id, name, phone, address and building in that order, and
				// updates the header only if the id matches the current address.
				case 20:
					if (mCurrentAddressId != null && mCurrentAddressId.equalsIgnoreCase((String) o[0])) {
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) o[1]);
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) o[2]);
						// Empty building shows just the address, empty address just the building,
						// and both show "address(building)".
						if (Utils.isTextEmpty((String)o[4])) {
							((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
									.getString(R.string.goods_consignee_shopname2)
									+ " "
									+ (String) o[3]);	
						} else {
							if (Utils.isTextEmpty((String)o[3])) {
								((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
										.getString(R.string.goods_consignee_shopname2)
										+ " "
										+ (String) o[4]);
							} else {
								((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
										.getString(R.string.goods_consignee_shopname2)
										+ " "
										+ (String) o[3] + "("+ (String) o[4] + ")");
							}
						}
						// mCurrentDeliver is only filled when it is still null; an existing one
						// keeps its old values.
						if (mCurrentDeliver == null) {
							mCurrentDeliver = new Deliver();
							mCurrentDeliver.setAddress((String) o[3]);
							mCurrentDeliver.setName((String) o[1]);
							mCurrentDeliver.setPhone((String) o[2]);
							mCurrentDeliver.setBuilding((String) o[4]);
						}
					}
					break;
				// Message 18 carries name, phone, address, list index, id and building; an empty
				// array or a Boolean first element resets the header to its add-address state.
				case 18:
					if (o != null && o.length != 0 && !(o[0] instanceof Boolean)) {
						mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
								View.GONE);
						mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
								View.VISIBLE);
						mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
								View.VISIBLE);
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText((String) o[0]);
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText((String) o[1]);
						// Same address and building rules as message 20, but reading the address
						// from o[2] and the building from o[5].
						if (Utils.isTextEmpty((String) o[5])) {
							((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
									.getString(R.string.goods_consignee_shopname2)
									+ " "
									+ (String) o[2]);
						} else if (Utils.isTextEmpty((String) o[2])) {
							((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
									.getString(R.string.goods_consignee_shopname2)
									+ " "
									+ (String) o[5]);
						} else {
							((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources()
									.getString(R.string.goods_consignee_shopname2)
									+ " "
									+ (String) o[2] + "(" + (String) o[5] + ")");
						}
						// The picked entry becomes the current address, so later messages 20 and
						// 30 match against its id.
						mbuilding = (String) o[5];
						mAddressIndex = (Integer) o[3];
						mCurrentAddressId = (String) o[4];
						if (mCurrentDeliver == null) {
							mCurrentDeliver = new Deliver();
							mCurrentDeliver.setAddress((String) o[2]);
							mCurrentDeliver.setName((String) o[0]);
							mCurrentDeliver.setPhone((String) o[1]);
							mCurrentDeliver.setBuilding((String) o[5]);
						}
					} else {
						mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
								View.VISIBLE);
						mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
								View.GONE);
						mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
								View.GONE);
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText("");
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText("");
						((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText("");
						// Reset keeps an existing mCurrentDeliver object but empties its address,
						// name and phone; mbuilding and mCurrentAddressId keep their earlier
						// values.
						mAddressIndex = 0;
						if(mCurrentDeliver!=null) {
							mCurrentDeliver.setAddress("");
							mCurrentDeliver.setName("");
							mCurrentDeliver.setPhone("");
						} else {
							mCurrentDeliver = new Deliver();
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
	 * Default delivery time, equal to the first option that popPickChooseTimeView offers.
	 */
	private String mMealTime = "立即配送";
	/**
	 * While true, comBination adds mealTime to each order; choosing pickup in the popup sets it to
	 * false, and choosing delivery sets it to true again.
	 */
	private boolean isDeliverTime = true;
	/**
	 * Builds a bottom popup, two thirds of the screen high, with delivery and pickup rows; each
	 * choice updates the mode map, the card's rows and labels, and the totals.
	 */
	private void onSendGoodsClick(final JSONObject obj,final View itemView,final DiscountAdapter discountAdapter, final TextView sum){
		view = LayoutInflater.from(mContext).inflate(R.layout.store_check_order_popupwindow_item, null);
		// 送货上门
		view.findViewById(R.id.store_shopping_delivery_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Choosing delivery shows the time row again and hides the pickup address group.
				isDeliverTime = true;
				itemView.findViewById(R.id.store_send_goods_time_rl_id).setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.store_shopping_delivery))
						.setImageResource(R.drawable.list_red_option_tick);
				((ImageView) view.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_option_no);
				// Mode 0 makes setShopAllCost, setAllPrices and comBination charge freight unless
				// the free-shipping threshold is reached.
				mMeansMap.put(obj.optString("shopId"), 0);
				((TextView) itemView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_shopping_delivery));
				// Freight is hidden when the fee is missing, empty or zero, otherwise shown at the
				// full fee; setShopAllCost below sets it to 0.00 when free shipping applies.
				if(!obj.has("deliverFee") || Utils.isTextEmpty(obj.optString("deliverFee")) || obj.optDouble("deliverFee",0)==0){
					itemView.findViewById(R.id.order_freight).setVisibility(View.GONE);
				}else{
					itemView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) itemView.findViewById(R.id.store_my_order_sum)).setText(getResources().getString(
							R.string.money_sigh)
							+ new DecimalFormat("0.00").format(obj.optDouble("deliverFee")));
				}
				// Recalculates this card's total and the grand total for the new mode.
				setShopAllCost(discountAdapter, sum);
			}
		});

		// 买家自拿
		view.findViewById(R.id.store_buyer_way_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pickup hides the delivery-time row and keeps mealTime out of the payload.
				isDeliverTime = false;
				itemView.findViewById(R.id.store_send_goods_time_rl_id).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_red_option_tick);
				((ImageView) view.findViewById(R.id.store_shopping_delivery))
						.setImageResource(R.drawable.list_option_no);
				// Mode 1 drops freight from the totals only when deliver contains a comma;
				// comBination sends deliverFee 0 for it.
				mMeansMap.put(obj.optString("shopId"), 1);

				itemView.findViewById(R.id.order_freight).setVisibility(View.GONE);
				itemView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
				((TextView) itemView.findViewById(R.id.store_shopping_delivery)).setText(getResources().getString(R.string.store_buyer_way));
				// Recalculates totals with the fee removed where the rule above allows.
				setShopAllCost(discountAdapter, sum);
			}
		});
		((TextView) view.findViewById(R.id.store_goods_place)).setText(getResources().getString(
				R.string.store_checkorder_goods_place)
				+ obj.optString("address"));
		// The popup takes focus, so a tap outside it or the close button dismisses it.
		mPopWindowForList = new PopupWindow(view, Utils.getScreenWidth(this), Utils.getScreenHeight(this) / 3 * 2,
				true);
		mPopWindowForList.setBackgroundDrawable(new BitmapDrawable());
		mPopWindowForList.setOutsideTouchable(true);
		mPopWindowForList.setAnimationStyle(R.style.popupwindow_animation_store_car);
		// Dims the screen to 0.8 alpha while the popup is open; the dismiss listener restores full
		// alpha.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
		mPopWindowForList.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// Ticks the row for the shop's current mode when the popup opens.
		switch (mMeansMap.get(obj.optString("shopId"))) {
		case 0:
			((ImageView) view.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) view.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_option_no);
			break;
		case 1:
			((ImageView) view.findViewById(R.id.store_buyer_way)).setImageResource(R.drawable.list_red_option_tick);
			((ImageView) view.findViewById(R.id.store_shopping_delivery)).setImageResource(R.drawable.list_option_no);
			break;
		default:
			break;
		}
		// Anchored at the bottom, using a newly inflated copy of this screen's layout as the
		// anchor view.
		mPopWindowForList.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.store_order, null),
				Gravity.BOTTOM, 0, 0);
		view.findViewById(R.id.store_popup_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopWindowForList.dismiss();
			}
		});
	}
	// 设置此时的价格
	private void setShopAllCost(final DiscountAdapter discountAdapter, final TextView sum) {

		// Local total for this shop; it shadows the allPrices field, which only setAllPrices
		// updates.
		double allPrices = 0.0;

		// 判断优惠方式
		DiscountAdapter.DiscountType currentDiscount = discountAdapter.getItem(discountAdapter.getCurrentPosition());

		// 获取当前商铺信息
		JSONObject obj = discountAdapter.getObj();
		// The shop object comes from the adapter, so this works for whichever card's discount or
		// mode changed.
		if (obj != null) {
			// 订单原价
			final double totalPrice = obj.optDouble("money") - obj.optDouble("deliverFee");


			// 满减条件
			double fullReduction = obj.optDouble("fullReduction");


			allPrices = offerOrDiscount(obj,currentDiscount);


			
			// Remembers the choice so that setAllPrices can use it for shops without an adapter.
			mDiscountType = currentDiscount;
			// 根据配送方式判断运费
			if(mMeansMap.get(obj.optString("shopId")) == 1) { // 是否是上门取货
				// Pickup removes the fee only when the shop offers more than one mode, matching
				// the rule used when the cards are built.
				if(obj.optString("deliver").contains(",")) // 判断是否可以上门取货
				allPrices = Utils.aSubtract(allPrices, obj.optDouble("deliverFee"));
			}else if (totalPrice >= fullReduction && fullReduction > 0) { // 运费
				// Free shipping: the fee comes off and the freight label of the card with the same
				// shopId shows 0.00. Example: money 53, fee 3, fullReduction 50 and a
				// full-discount reduction of 5 give 48, then 45.
				allPrices = Utils.aSubtract(allPrices, obj.optDouble("deliverFee"));
				for (int i = 0; i < mShoppingCarArr.length(); i++) {
					if (mShoppingCarArr.optJSONObject(i).optString("shopId").equalsIgnoreCase(obj.optString("shopId"))) {
						((TextView) ((LinearLayout) findViewById(R.id.view_group)).getChildAt(i).findViewById(R.id.store_my_order_sum))
								.setText(getResources().getString(R.string.money_sigh)
										+ new DecimalFormat("0.00").format(0));
					}
				}
			}
			sum.setText(this.getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(allPrices));
		}
		discountAdapter.notifyDataSetChanged();
		// Passing the shop's own total makes setAllPrices use it for this shop and recompute the
		// others; a total of exactly 0.0 makes it recompute this shop as well.
		setAllPrices(obj.optLong("shopId"), allPrices);
	}


	/**
	 * Builds the order payload: one object per shop with the header address, mode, pay type,
	 * remark, discount fields and goods, plus a per-shop money that comBination computes itself.
	 */
	public String comBination(JSONArray shoppingCars, Deliver deliver) {
		JSONArray orders = new JSONArray();
		for (int i = 0; i < shoppingCars.length(); i++) {
			JSONObject json = new JSONObject();
			JSONObject object = shoppingCars.optJSONObject(i);
			JSONObject address = new JSONObject();
			try {
				// Reads the grand total label and drops its first character, the currency sign;
				// the money put from it is replaced by payPrice further down.
				String allPricesStr = ((TextView) findViewById(R.id.total_price)).getText().toString();
				double price = 0;
				if (!Utils.isTextEmpty(allPricesStr) && allPricesStr.length() > 0) {
					price = Double.parseDouble(allPricesStr.substring(1, allPricesStr.length()));
				}

				// Mode comes from mMeansMap and the remark from card i, relying on card order
				// matching cart order.
				int means = mMeansMap.get(object.optString("shopId"));
				EditText et = (EditText) ((LinearLayout) findViewById(R.id.view_group)).getChildAt(i).findViewById(
						R.id.et_customer_message);

				// Only address, name and phone of the Deliver go into the order; building is not
				// added.
				address.put("address", deliver.getAddress());
				address.put("name", deliver.getName());
				address.put("phone", deliver.getPhone());
				json.put("shopId", object.optString("shopId"));
				json.put("shopName", object.optString("shopName"));
				json.put("money", price);
				json.put("deliver", address);
				json.put("means", means);
				json.put("payType", mPayType);
				json.put("userRemark", et.getText().toString());
				// Discount amounts and type are the values offerOrDiscount last saved into the
				// cart for this shop.
				json.put("discountMoney",mShoppingCarArr.optJSONObject(i).optString("discountMoney"));
				json.put("discountType",mShoppingCarArr.optJSONObject(i).optString("discountType"));
				json.put("fullDiscountMoney",mShoppingCarArr.optJSONObject(i).optString("fullDiscountMoney"));
				json.put("firstDiscountMoney",(mShoppingCarArr.optJSONObject(i)).optString("firstDiscountMoney"));
				json.put("firstDiscountLimit",(mShoppingCarArr.optJSONObject(i)).optString("newCustomerLimit"));
				json.put("discount",(mShoppingCarArr.optJSONObject(i)).optString("discount"));
				json.remove("totality");
				JSONArray array = new JSONArray();
				JSONArray goods = object.optJSONArray("goods");
				double payPrice = 0.0;
				// Each goods item keeps newClasses when present, otherwise colour and spec;
				// payPrice accumulates price times number.
				for (int k = 0; k < goods.length(); k++) {
					JSONObject goodsArray = goods.optJSONObject(k);
					JSONObject goodsInfo = new JSONObject();
					if (Utils.isTextEmptyNull(goodsArray.optString("newClasses"))) {
						goodsInfo.put("colour", goodsArray.optString("colour"));
						goodsInfo.put("spec", goodsArray.optString("spec"));
					} else {
						goodsInfo.put("newClasses", goodsArray.optString("newClasses"));
					}
					goodsInfo.put("goodsId", goodsArray.optString("goodsId"));
					goodsInfo.put("price", goodsArray.optDouble("price"));
					goodsInfo.put("shoppingCarId", goodsArray.optString("shoppingCarId"));
					goodsInfo.put("image", goodsArray.optString("image"));
					goodsInfo.put("number", goodsArray.optInt("number"));
					goodsInfo.put("goodsName", goods.optJSONObject(k).optString("goodsName"));
					array.put(goodsInfo);
					payPrice+=goodsArray.optDouble("price")*goodsArray.optInt("number");
				}

				// Only one discount is subtracted, in the order full, then percentage, then
				// new-customer, whichever is first positive. Example: goods 40 with
				// fullDiscountMoney 5 gives 35.
				if(object.optDouble("fullDiscountMoney")>0){
					payPrice = Utils.aSubtract(payPrice, object.optDouble("fullDiscountMoney"));
				}else if(object.optDouble("discountMoney")>0) {
					payPrice = Utils.aSubtract(payPrice, object.optDouble("discountMoney"));
				} else if(object.optDouble("firstDiscountMoney")>0){
					payPrice = Utils.aSubtract(payPrice,object.optDouble("firstDiscountMoney"));
				}

				// Any mode other than 0 sends fee 0 without adding it to payPrice.
				if (mMeansMap.get(object.optString("shopId")) != 0) {
					json.put("deliverFee", 0);
				} else if ((Utils.aSubtract(object.optDouble("money"), object.optDouble("deliverFee")) >= object
						.optDouble("fullReduction")) && (object.optDouble("fullReduction") > 0)) {
					// Mode 0 with goods cost reaching a positive fullReduction also sends fee 0.
					json.put("deliverFee", 0);
				} else {
					// Otherwise the fee is sent and added. Example: 35 plus a fee of 3 gives a
					// per-shop money of 38.
					json.put("deliverFee", object.optDouble("deliverFee"));
					payPrice += object.optDouble("deliverFee", 0);
				}

				json.put("money", payPrice);
				json.put("goods", array);

				// The delivery time is included only while the last popup choice was delivery.
				if(isDeliverTime) { // 送达时间
					json.put("mealTime", mMealTime);
				}
				orders.put(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// The top-level money is the grand total setAllPrices computed, not the sum of the
			// per-shop payPrice values.
			newJsonObj.put("money", allPrices);
			newJsonObj.put("payType", mPayType);
			newJsonObj.put("data", orders);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		newJsonObj.toString();
		return newJsonObj.toString();
	}

	/**
	 * Sums a total for each shop and writes it, rounded, to allPrices and the total label. A shop
	 * whose shopId equals a non-zero shopId argument, with a non-zero price, takes price as given;
	 * every other shop is recalculated here.
	 */
	private void setAllPrices(long shopId, double price) {
		double result = 0.0;
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			JSONObject shop = mShoppingCarArr.optJSONObject(i);
			double shopPrice = 0.0;
			if (shop != null) {
				long shopIds = shop.optLong("shopId");
				double shopDetailedMoney = Utils.aSubtract(shop.optDouble("money"), shop.optDouble("deliverFee"));
				double fullReduction = shop.optDouble("fullReduction");
				double manjian = 0.0;
				String isFirst = shop.optString("isFirst");
				double discount =  shop.optDouble("newCustomerDiscount", 0);
				double limit =  shop.optDouble("newCustomerLimit", 0);

				JSONArray fullDiscount = shop.optJSONArray("fullDiscount");
				if(fullDiscount != null) {
					for(int j = 0 ; j < fullDiscount.length();j++){
						double tempReduction = 0.0;
						JSONObject  discount2 = fullDiscount.optJSONObject(j);
						tempReduction = discount2.optDouble("discountAamount");
						// 得到合适的满减金额
						if (shopDetailedMoney >= discount2.optDouble("amount")){
							manjian = tempReduction > manjian ? tempReduction:manjian;
						}
					}
				}

				// Tiers in FullDiscountEntity's natural order; the check below compares goods cost
				// against the first of them to decide whether any full-discount tier is reached.
				ArrayList<FullDiscountEntity> list = new ArrayList<>();
				if(fullDiscount != null && fullDiscount.length()>0){
					for (int f = 0; f< fullDiscount.length();f++){
						list.add(new FullDiscountEntity(fullDiscount.optJSONObject(f).optDouble("amount",0),fullDiscount.optJSONObject(f).optDouble("discountAamount",0)));
					}

					Collections.sort(list);
				}
				double disCount = shop.optDouble("discount",0); // 折扣

				// The caller's price already includes the mode and freight adjustments made in
				// setShopAllCost, so none are applied again.
				if (shopId != 0L && shopIds == shopId && price != 0.0) {
					shopPrice = 0.0 + price;
				} else {
					// 优惠选择 (根据当前结算界面的选择)
					if(adapterList.size() > 0 && adapterList.size() == mShoppingCarArr.length()) {
						// When every shop has an adapter, the discount picked on its card decides
						// this shop's price.
						final DiscountAdapter discountAdapter = adapterList.get(i);
						DiscountAdapter.DiscountType currentDiscount = discountAdapter.getItem(discountAdapter.getCurrentPosition());
						shopPrice = offerOrDiscount(shop,currentDiscount);
					} else if(fullDiscount!=null  && fullDiscount.length()>0 && list.size()>0 && shopDetailedMoney >= list.get(0).getAmount() ){ // 菜品达到满减金额
						shopPrice = offerOrDiscount(shop,DiscountAdapter.DiscountType.FullDiscount);
					}else if(disCount >0){ // 商家有折扣
						if (mDiscountType == DiscountAdapter.DiscountType.IsFirst){
							shopPrice = offerOrDiscount(shop,DiscountAdapter.DiscountType.IsFirst);

						}else{
							shopPrice = offerOrDiscount(shop,DiscountAdapter.DiscountType.Discount);
						}
					}else if(!Utils.isTextEmptyNull(isFirst) && isFirst.equalsIgnoreCase("1")) {
						// New-customer pricing needs a positive amount and goods cost at or above
						// the limit; otherwise the plain money, fee included, is used.
						if(discount > 0 && shopDetailedMoney >= limit){
							shopPrice = offerOrDiscount(shop,DiscountAdapter.DiscountType.IsFirst);
						}else{
							shopPrice = shop.optDouble("money");
						}
					} else {
						// No discount at all: money already includes the fee, which the freight
						// rules below may take off.
						shopPrice = shop.optDouble("money");
					}
					if(mMeansMap.get(shop.optString("shopId")) == 1) { // 买家自拿
						// Same freight rules as setShopAllCost: pickup removes the fee only when
						// more than one mode is offered, and delivery removes it once goods cost
						// reaches a positive fullReduction.
						if(shop.optString("deliver").contains(",")){ // 可以送货上门
							shopPrice = Utils.aSubtract(shopPrice, shop.optDouble("deliverFee"));
						}
					}else if (shopDetailedMoney >= fullReduction && fullReduction > 0) 	// 满额免运费
						shopPrice = Utils.aSubtract(shopPrice, shop.optDouble("deliverFee"));
				}
			}
			// A shop entry that is null adds 0 to the total.
			result = result + shopPrice;
		}
		// Rounds the sum to two places with Utils.round in ROUND_HALF_EVEN mode; the label shows
		// the value without forcing two decimals.
		allPrices = Utils.round(result,2,BigDecimal.ROUND_HALF_EVEN);
		((TextView) findViewById(R.id.total_price)).setText(getResources().getString(R.string.money_sigh)
				+ allPrices);
	}

	/**
	 * @param obj
	 * @param currentDiscount
	 * @return 计算当前的金额(条件中已绑定优惠券, 输出结果为减去优惠券的价格)
	 */
	private double offerOrDiscount( JSONObject obj, DiscountAdapter.DiscountType currentDiscount) {
		// Starts from money, goods plus fee, and returns it after the chosen discount; each case
		// also saves the amounts and discountType into the cart for comBination.
		double allPrices = obj.optDouble("money");
		switch (currentDiscount){
			// Only the goods part is discounted and the fee added back. Example: money 43, fee 3,
			// discount 8.5 gives 40 times 0.85 plus 3, so 37, and discountMoney "6.00" from the
			// goods sum.
			case Discount:
				/*打折*/
				allPrices = Utils.aSubtract(allPrices,obj.optDouble("deliverFee")) * obj.optDouble("discount") * 0.1 + obj.optDouble("deliverFee");

				JSONArray arr = obj.optJSONArray("goods");
				double amount = 0.0;
				for (int j=0;j<arr.length();j++){
					amount+=arr.optJSONObject(j).optDouble("price")*arr.optJSONObject(j).optInt("number");
				}
				saveData(obj, "discountMoney" , new DecimalFormat("0.00").format(amount-Utils.round(Double.valueOf(obj.optDouble("discount") * amount * 0.1),2).doubleValue()));
				saveData(obj, "fullDiscountMoney", "0");
				saveData(obj, "firstDiscountMoney" , "0");
				saveData(obj,"discountType","2");
				break;
			// Subtracts the new-customer amount from money including the fee and stores it as
			// firstDiscountMoney with type "3"; the limit is checked by the callers.
			case IsFirst:
				/*新优惠*/
				allPrices = Utils.aSubtract(allPrices,obj.optDouble("newCustomerDiscount"));
				saveData(obj, "firstDiscountMoney" , obj.optString("newCustomerDiscount"));
				saveData(obj, "fullDiscountMoney",  "0");
				saveData(obj, "discountMoney", "0");
				saveData(obj,"discountType","3");
				break;
			case FullDiscount:
				/*满减*/
				JSONArray fullDiscount = obj.optJSONArray("fullDiscount");
				// Goods cost that the tiers are compared against.
				double totalFreePrice = obj.optDouble("money") - obj.optDouble("deliverFee");

				ArrayList<FullDiscountEntity> list = new ArrayList<>();
				for (int i = 0; i< fullDiscount.length();i++){
					list.add(new FullDiscountEntity(fullDiscount.optJSONObject(i).optDouble("amount",0),fullDiscount.optJSONObject(i).optDouble("discountAamount",0)));
				}

				Collections.sort(list);
				int index=0;
				// Scans from the end of the sorted list for the first tier reached; if none is
				// reached, index stays 0 and the check below leaves the price and saved fields
				// unchanged.
				for (int i = list.size()-1;i>=0;i--){
					if(totalFreePrice >= list.get(i).getAmount()){
						index = i;
						break;
					}
				}

				if (((obj.optDouble("money")) - obj.optDouble("deliverFee")) >= list.get(index).getAmount()) {
					// Subtracts the tier's reduction and saves it as fullDiscountMoney with an
					// empty discountType. Example: money 53, fee 3, and a reached tier of 50 with
					// reduction 5 give 48.
					allPrices = allPrices - list.get(index).getDiscountAamount();
					saveData(obj, "fullDiscountMoney" , new DecimalFormat("0.00").format(list.get(index).getDiscountAamount()));
					saveData(obj, "discountMoney", "0");
					saveData(obj, "firstDiscountMoney", "0");
					saveData(obj, "discountType", "");
				}
				break;
			// No discount: every amount goes back to "0" and the type to empty, so comBination
			// subtracts nothing.
			case NoDiscount:
				saveData(obj, "firstDiscountMoney", "0");
				saveData(obj, "fullDiscountMoney", "0");
				saveData(obj, "discountMoney",  "0");
				saveData(obj, "discountType", "");
				break;
			default:
				break;
		}
		return allPrices;
	}

	/**
	 * Writes the value into each cart entry whose shopId matches, ignoring case, which is where
	 * comBination reads the discount fields.
	 */
	private void saveData(JSONObject obj, String key, String result) {
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			if(mShoppingCarArr.optJSONObject(i).optString("shopId").equalsIgnoreCase(obj.optString("shopId"))) {
				try {
					mShoppingCarArr.optJSONObject(i).put(key, result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Content of the mode popup, kept in a field so the row click listeners can change its tick
	 * icons.
	 */
	private View view;
	/**
	 * Set from the isBuy extra in onCreate; read when building the cards and when the pay button
	 * is pressed.
	 */
	private boolean isBuy = false;
	/**
	 * Shows a centred popup, two thirds of the screen wide and a fifth high, with the pay_success
	 * text, and closes it after 800 ms if it is still showing.
	 */
	@SuppressLint("NewApi")
	private void showDialogToast() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPu = inflater.inflate(R.layout.store_car_hint, null);
		viewPu.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
		viewPu.findViewById(R.id.icon_pay_succeed).setVisibility(View.VISIBLE);
		((TextView) viewPu.findViewById(R.id.store_car_hint)).setText(getResources().getString(R.string.pay_success));
		popWindow = new PopupWindow(viewPu, (Utils.getScreenWidth(this) / 3) * 2, Utils.getScreenHeight(this) / 5, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation((View) viewPu.findViewById(R.id.store_car_hints), Gravity.CENTER, 0, 0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (popWindow != null && popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}, 800);
	}
	
	/**
	 * True as soon as one shop in the cart is in mode 0; the pay button then requires an address,
	 * name and phone.
	 */
	private boolean hasDeliver() {
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			String shopId = mShoppingCarArr.optJSONObject(i).optString("shopId"); 
			// 是否可以配送
			if (mMeansMap != null 
					&& mMeansMap.containsKey(shopId)) {
				if (mMeansMap.get(shopId) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
		removeDialogCustom();
		if(result ==null){
			return;
		}
		// An Error result is shown as a toast and nothing else changes.
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserAddressListUserAddress:
			JSONObject data = (JSONObject) result;
			if (data.has("items")) {
				mAddressList = data.optJSONArray("items");
				if (mAddressList != null && mAddressList.length() > 0) {
					mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
							View.GONE);
					mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
							View.VISIBLE);
					mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
							View.VISIBLE);
					JSONObject address = null;
					boolean isFirst = false;
					for (int i = 0; i < mAddressList.length(); i++) {
						address = mAddressList.optJSONObject(i);
						// The first address with mark 1 becomes the header address; without one,
						// the first address in the list is used.
						if (address != null && address.optInt("mark") == 1) {
							isFirst = true;
							mAddressIndex = i;
							break;
						}
					}
					if (!isFirst) {
						address = mAddressList.optJSONObject(0);
						mAddressIndex = 0;
					}
					if (address != null) {
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(getResources()
								.getString(R.string.goods_consignee) + address.optString("name"));
						((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(address
								.optString("phone"));
						// Empty building shows just the address, empty address shows address and
						// building joined, and both show "address(building)".
						if (Utils.isTextEmpty(address.optString("building"))) {
							((TextView) mListViewHeaderView.findViewById(R.id.store_address))
							.setText(getResources().getString(R.string.goods_consignee_shopname2) + " "
											+ address.optString("address"));
						} else {
							if(Utils.isTextEmpty(address.optString("address"))){
								((TextView) mListViewHeaderView.findViewById(R.id.store_address))
								.setText(getResources().getString(R.string.goods_consignee_shopname2) + " "
										+ address.optString("address")+ address.optString("building"));
							}else{
								((TextView) mListViewHeaderView.findViewById(R.id.store_address))
								.setText(getResources().getString(R.string.goods_consignee_shopname2) + " "
										+ address.optString("address")+ "(" + address.optString("building")+ ")");
							}
						}
						// The id, building and a new Deliver all come from the chosen address, so
						// later events and the order use it.
						mCurrentAddressId = address.optString("id");
						mbuilding = address.optString("building");
						mCurrentDeliver = new Deliver(address.optString("address"), address.optString("name"),
								address.optString("phone") , mbuilding);
					}
				} else {
					// An empty list clears mCurrentDeliver, shows the add-address prompt and
					// offers to open StoreAddAddressActivity.
					mCurrentDeliver = null;
					mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
							View.VISIBLE);
					mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
							View.GONE);
					mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
							View.GONE);
					new AlertDialog.Builder(mContext).setCancelable(false)
							.setMessage(mContext.getResources().getString(R.string.add_address_null))
							.setPositiveButton(mContext.getResources().getString(R.string.go_add_address),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent it = new Intent(mContext, StoreAddAddressActivity.class);
											it.putExtra("isFromOrder", true);
											startActivity(it);
										}
									}).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
				}
			} else {
				// A reply without items also returns the header to its add-address state, without
				// the dialog.
				mCurrentDeliver = null;
				mListViewHeaderView.findViewById(R.id.store_add_address).setVisibility(
						View.VISIBLE);
				mListViewHeaderView.findViewById(R.id.store_order_layout).setVisibility(
						View.GONE);
				mListViewHeaderView.findViewById(R.id.store_order_arrow).setVisibility(
						View.GONE);
			}
			break;
		case TaskOrMethod_OrdersSaveNewOrders:
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				// Only a result of "1" counts as success; anything else shows the
				// store_commint_order_err toast.
				if (json.optString("result").equals("1")) {
					// Cash on delivery needs no payment step and goes straight to the finish
					// screen.
					if(mPayType.equalsIgnoreCase("2")){ //货到付款
						startActivity(new Intent(mContext, StorePayFinishActivity.class));
						finish();
						return;
					}
					if (json.optString("dealNumber") != null) {
						Intent intent;
						// A payTools value containing "9" opens PayWebActivity; any other value
						// opens CommodityDetails, with the deal number and payTools as extras.
						if (json.optString("payTools").contains("9")) {
							intent = new Intent(mContext, PayWebActivity.class);
						} else {
							intent = new Intent(mContext, CommodityDetails.class);
						}
						intent.putExtra("dealNumber", json.optString("dealNumber"));
						intent.putExtra("pay_show", json.optString("payTools"));
						JSONArray dataArr;
						// The product name for the payment screen comes from the first goods of
						// the first order in the payload that comBination built.
						if(newJsonObj.optJSONArray("data") != null && newJsonObj.optJSONArray("data").length() > 0){
							dataArr = newJsonObj.optJSONArray("data");
						}else{
							dataArr = null;
						}
						if(dataArr.optJSONObject(0)==null)
							return;
						JSONObject oj = dataArr.optJSONObject(0);
						if(oj.optJSONArray("goods")==null)
							return;
						if(oj.optJSONArray("goods").optJSONObject(0)==null)
							return;
						StringBuffer name = new StringBuffer();
						name.append(oj.optJSONArray("goods").optJSONObject(0).optString("goodsName"));
						// A suffix is added when there are two or more orders or the first order
						// has two or more goods.
						if(dataArr.length()>=2||oj.optJSONArray("goods").length()>=2){
							name.append("等");
						}
						intent.putExtra("name", name.toString());
						// The amount passed for payment is the grand total from setAllPrices, with
						// pay_type set to 7.
						intent.putExtra("money", allPrices);
						intent.putExtra("pay_type", 7);
						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.store_commint_order_err),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case TaskOrMethod_GetWay:
			showDialogToast();
			// After the 800 ms success popup, cash payment opens StorePayFinishActivity with an
			// empty dealNumber, and other types open WebViewActivity with the result text and
			// isNeedSuccessPage.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
					}
					if (mPayType.equalsIgnoreCase("2")) { // 货到付款
						Intent intent = new Intent(mContext, StorePayFinishActivity.class);
						intent.putExtra("dealNumber", "");
						startActivity(intent);
						finish();
						return;
					}
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("result", result.toString());
					intent.putExtra("isNeedSuccessPage", true);
					startActivity(intent);
					finish();
				}
			}, 800);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Copies name, phone and address from the returned intent into the header; the current
		// address id and Deliver object are left unchanged.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				((TextView) mListViewHeaderView.findViewById(R.id.store_consignee)).setText(data
						.getStringExtra("Name"));
				((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone)).setText(data
						.getStringExtra("Phone"));
				((TextView) mListViewHeaderView.findViewById(R.id.store_address)).setText(getResources().getString(
						R.string.goods_consignee_shopname2)
						+ " " + data.getStringExtra("Address"));
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so EventManager no longer sends address messages to this closed
		// screen, then removes the screen from the application's store list.
		if (mHandlerAddress != null) {
			EventManager.getInstance().removeHandlerListenner(mHandlerAddress);
		}
		((PlatformApp) getApplication()).removeActivityStore(this);
	}
}
