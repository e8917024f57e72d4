/*
 * Shows the shopping cart as a pull-to-refresh list grouped by shop, and lets the user select,
 * delete, favourite, re-count or check out goods while the footer tracks the selected count and
 * total price. A refresh asks for the cart list. onTaskFinished then rebuilds three linked
 * structures from the response: shopCarts (shops in order), goodsMap (shop id to its goods) and
 * cartList (flat rows: a shop row of type 0 followed by its goods rows of type 1, each carrying
 * parent_id and parent_position). Check changes, deletes and quantity edits change these shared
 * structures, then call updateTotal and notify the adapter. Checkout builds orderArray locally,
 * asks the server to check the selected goods, and opens the order screen only when that check
 * succeeds.
 */
package com.zc.hsxy.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.CartBadgeUpdater;
import com.model.MessageCenter;
import com.model.NotificationCenter;
import com.model.RequestManager;
import com.model.TaskType;
import com.model.entity.CartEntry;
import com.model.entity.CartGoodsItem;
import com.model.entity.ShopCartItem;
import com.util.CommonUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class StoreShoppingCarActivity extends BaseActivity {

	private ShoppingCarAdapter adapter;
	private PullToRefreshListView listView;
	private CheckBox selectAllBox;
	private TextView payView;
	/**
	 * True while the pay footer is shown; the edit button flips it to false and shows the
	 * favourite and delete buttons instead, and back again.
	 */
	private boolean editMode = true;
	/**
	 * Only passed to MessageCenter.unregisterHandler in onDestroy.
	 */
	private Handler handler;
	/**
	 * Sum of price times number over checked goods, recomputed by updateTotal and sent as "money"
	 * to the order screen.
	 */
	private double totalPrice;
	private PopupWindow hintPopup;
	private TextView totalPriceView;
	/**
	 * Taken from the list response when present and copied into every shop object that checkOrder
	 * builds.
	 */
	private String payType;
	/**
	 * Raw items array of the last list response; findShopObject searches it for per-shop fields
	 * such as sendingFee that ShopCartItem does not hold.
	 */
	private JSONArray itemsArray;
	/**
	 * Number of checked goods rows; the pay button does nothing while it is zero.
	 */
	private int selectedCount;
	/**
	 * Kept in the same order as the shop rows in cartList, so the parent_position values on goods
	 * rows index into it.
	 */
	private List<ShopCartItem> shopCarts = new ArrayList<ShopCartItem>();
	/**
	 * Keyed by shop id; each list holds the same CartGoodsItem objects as the goods rows in
	 * cartList, so a check or number change made through either is seen by the other.
	 */
	private Map<String, List<CartGoodsItem>> goodsMap = new HashMap<String, List<CartGoodsItem>>();
	//listview数据显示
	private List<Map<String, Object>> cartList;

	/**
	 * Registers with the application's activity list, swaps the base layout for the cart layout,
	 * wires the views, then starts a pull-refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) this.getApplication()).addActivity(this);
		baseLayout.removeAllViews();
		setContentView(R.layout.store_shopping_car);

		initViews();
		// Must follow initViews, because the refresh listener set there is what sends the list
		// request.
		listView.autoRefresh();
	}

	/**
	 * Finds the footer and list views, sets the initial footer texts and attaches every click and
	 * refresh listener; it sends no request itself.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pullToListView_shoppingCar);
		adapter = new ShoppingCarAdapter(cartList, this);
		listView.setAdapter(adapter);
		totalPriceView = (TextView) findViewById(R.id.total_price);
		cartList = new ArrayList<Map<String, Object>>();
		payView = (TextView) findViewById(R.id.but_pay);
		selectAllBox = (CheckBox) findViewById(R.id.select_all);
		payView.setText(getResources().getString(R.string.goods_pay));
		totalPriceView.setText(getResources().getString(R.string.money_sigh)
				+ "0.00");
		findViewById(R.id.but_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the tap is ignored; selectedIds is cleared first because
				// checkOrder appends to it.
				if (selectedCount != 0) {
					selectedIds = "";
					checkOrder();
				}

			}
		});
		findViewById(R.id.store_shopping_edit).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// The one button toggles between the pay footer (count and pay) and the
						// edit footer (favourite and delete), changing its own label and colour to
						// match.
						if (editMode) {
							((TextView) findViewById(R.id.store_shopping_edit))
									.setText(getResources().getString(
											R.string.photoalbum_done));
							((TextView) findViewById(R.id.store_shopping_edit))
									.setTextColor(Color.RED);
							findViewById(R.id.store_count).setVisibility(
									View.GONE);
							findViewById(R.id.but_pay).setVisibility(View.GONE);
							findViewById(R.id.store_shopping_collection)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.store_shopping_delete)
									.setVisibility(View.VISIBLE);
							editMode = false;

						} else {
							((TextView) findViewById(R.id.store_shopping_edit))
									.setText(getResources().getString(
											R.string.my_homepage_edit));
							((TextView) findViewById(R.id.store_shopping_edit))
									.setTextColor(Color.BLACK);
							findViewById(R.id.store_count).setVisibility(
									View.VISIBLE);
							findViewById(R.id.but_pay).setVisibility(
									View.VISIBLE);
							findViewById(R.id.store_shopping_collection)
									.setVisibility(View.GONE);
							findViewById(R.id.store_shopping_delete)
									.setVisibility(View.GONE);
							editMode = true;

						}
					}
				});
		findViewById(R.id.shopping_car_left_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StoreShoppingCarActivity.this.finish();
					}
				});
		findViewById(R.id.store_shopping_delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With an empty cart the dialog offers to go back to the store home and
						// close this screen; otherwise the checked rows are deleted.
						if (cartList == null || cartList.size() == 0) {
							new AlertDialog.Builder(StoreShoppingCarActivity.this)
									.setCancelable(false)
									.setMessage(R.string.store_shopping_car_null)
									.setPositiveButton(
											getResources()
													.getString(
															R.string.store_shopping_car_go),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													((PlatformApp) StoreShoppingCarActivity.this
															.getApplication())
															.backToStoreHome();
													StoreShoppingCarActivity.this
															.finish();
												}
											})
									.setNegativeButton(
											getResources()
													.getString(
															R.string.store_shopping_car_cancle),
											null).show();
						} else {
							deleteSelected();

						}
					}
				});
		findViewById(R.id.store_shopping_collection).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a comma-separated list of checked goods ids and a parallel list
						// holding "0" for each id; for example checked goods 7 and 9 give "7,9"
						// and "0,0".
						String str1 = "", str2 = "";
						for (int i = 0; i < shopCarts.size(); i++) {
							ShopCartItem shopCart = shopCarts.get(i);
							List<CartGoodsItem> items = goodsMap.get(shopCart.getShopId());
							for (int j = 0; j < items.size(); j++) {
								CartGoodsItem item = items.get(j);
								if (item.isChecked()) {
									str1 += item.getGoodsId() + ",";
									str2 += "0,";
								}
							}
						}
						// Nothing is sent when no goods are checked; the trailing commas are
						// trimmed before the request.
						if (!CommonUtils.isEmpty(str1)) {
							if (str1.endsWith(","))
								str1 = str1.substring(0, str1.length() - 1);
							if (str2.endsWith(","))
								str2 = str2.substring(0, str2.length() - 1);

							// The progress shown here is dismissed in the FavoriteApply case or on
							// an error result in onTaskFinished.
							StoreShoppingCarActivity.this.showProgress(1001);
							RequestManager
									.getInstance()
									.request(TaskType.TaskOrMethod_FavoriteApply,
											RequestManager
													.getInstance()
													.buildFavoriteApplyParams("15", str1, str2),
											StoreShoppingCarActivity.this);
						}

					}
				});
		selectAllBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Pushes the box's new state to every shop and goods item.
				toggleSelectAll();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list request takes no parameters; its result arrives in onTaskFinished and
				// replaces all cart state.
				RequestManager.getInstance().request(
						TaskType.TaskOrMethod_ShoppingCarListShoppingCar, null,
						StoreShoppingCarActivity.this);
			}
		});
	}

	/**
	 * Per-shop order objects built by checkOrder; they wait there until the server's goods check
	 * succeeds, then openCheckOrder sends them.
	 */
	JSONArray orderArray;
	/**
	 * Comma-separated ids of the checked goods, with its trailing comma trimmed before the check
	 * request.
	 */
	String selectedIds = "";

	/**
	 * For each shop it builds a JSON object of shop fields plus its checked goods, summing money
	 * and totality; for example goods at 12.5 x 2 and 5 x 1 give money 30 and totality 3. It
	 * returns early without any request when a checked item exceeds its inventory or a shop's
	 * selected subtotal is below its sendingFee.
	 */
	private void checkOrder() {
		if (orderArray != null)
			orderArray = null;
		// A fresh array on each call, so a repeat checkout does not append to the previous one.
		orderArray = new JSONArray();
		for (int i = 0; i < shopCarts.size(); i++) {
			ShopCartItem _shop = shopCarts.get(i);
			double money = 0;
			int totality = 0;
			boolean flag = false;
			JSONObject shopInfo = new JSONObject();
			JSONArray goodsInfos = new JSONArray();
			try {
				String deliver = _shop.getDeliver();

				shopInfo.put("shopId", _shop.getShopId());
				shopInfo.put("shopName", _shop.getShopName());
				shopInfo.put("deliverFee", _shop.getDeliverFee());
				shopInfo.put("deliver", deliver);
				shopInfo.put("fullReduction", _shop.getFullReduction());

				shopInfo.put("isFirst", _shop.getIsFirst());
				shopInfo.put("newCustomerLimit", _shop.getNewCustomerLimit());
				// 折扣相关
				shopInfo.put("discount", _shop.getDiscount());
				shopInfo.put("newCustomerDiscount", _shop.getNewCustomerDiscount());
				shopInfo.put("fullDiscount", _shop.getFullDiscount());

				double deliverFee = _shop.getDeliverFee();
				List<CartGoodsItem> cGoods = goodsMap.get(_shop.getShopId());
				for (int j = 0; j < cGoods.size(); j++) {
					CartGoodsItem goods = cGoods.get(j);
					if (goods != null) {
						if (goods.isChecked()) {
							// The whole checkout stops at the first checked item whose number is
							// above its stock; the dialog names the goods and its inventory.
							if (goods.getNumber() > goods.getInventory()) {
								new AlertDialog.Builder(this)
										.setCancelable(false)
										.setMessage(
												String.format(
														getResources()
																.getString(
																		R.string.shopcar_above_inventory_pay),
														goods.getGoodsName(),
														goods.getInventory() + ""))
										.setPositiveButton(
												getResources().getString(
														R.string.confirm), null)
										.show();
								return;
							}
							// Each id is followed by a comma; the last one is trimmed once all
							// shops are done.
							selectedIds += goods.getGoodsId() + ",";
							JSONObject goodsInfo = new JSONObject();
							goodsInfo.put("goodsId", goods.getGoodsId());
							goodsInfo.put("goodsName", goods.getGoodsName());
							goodsInfo.put("colour", goods.getColour());
							goodsInfo.put("spec", goods.getSpec());
							goodsInfo.put("newClasses", goods.getNewClasses());
							goodsInfo.put("price", goods.getPrice());
							goodsInfo.put("number", goods.getNumber());
							goodsInfo.put("shoppingCarId", goods.getShoppingCarId());
							goodsInfo.put("image", goods.getImage());
							goodsInfos.put(goodsInfo);
							money = money + goods.getPrice() * goods.getNumber();
							totality = totality + goods.getNumber();
							flag = true;

						}
					}
				}

				// 如果配送
				JSONObject shopObject = findShopObject(_shop.getShopId());
				double sendingFee = shopObject.optDouble(
						"sendingFee");
				// Only shops with at least one checked item are held to the minimum; for example
				// sendingFee 20 and money 15 show 20 and a shortfall of 5, then stop.
				if (shopObject.has("sendingFee") && flag) {
					if (sendingFee > money) {
						CommonUtils
								.showMessageDialog(StoreShoppingCarActivity.this,
										null,
										_shop.getShopName()
												+ String.format(
														getString(R.string.goods_send_fee2),
														sendingFee + "",
														CommonUtils.round(sendingFee
																- money, 2, 6)
																+ ""));
						return;

					}
				}
				shopInfo.put("goods", goodsInfos);
				// The delivery fee is added unless deliver is "1"; for example money 30 and
				// deliverFee 3 give 33 when deliver is "0" or empty, and 30 when it is "1".
				if (CommonUtils.isEmpty(deliver)
						|| !deliver.equalsIgnoreCase("1")) {
					shopInfo.put("money", money + deliverFee);
				} else {
					shopInfo.put("money", money);
				}
				shopInfo.put("totality", totality);
				shopInfo.put("address", _shop.getAddress());
				shopInfo.put("payType", payType);

				// A shop whose selected money is zero, including one with nothing checked, skips
				// the put below and is left out of orderArray.
				if (0 == money) {
					continue;
				}
			} catch (JSONException e) {
				// The exception is only logged; the shop object built so far is still added.
				e.printStackTrace();
			}
			orderArray.put(shopInfo);
		}
		// The check request goes only when at least one item was selected; its success runs
		// openCheckOrder from onTaskFinished.
		if (!CommonUtils.isEmpty(selectedIds)) {
			selectedIds = selectedIds.substring(0, selectedIds
					.length() - 1);
			StoreShoppingCarActivity.this.showProgress(1001);
			RequestManager.getInstance().request(
					TaskType.TaskOrMethod_ShoppingCarCheckGoods,
					RequestManager.getInstance().buildCheckGoodsParams(selectedIds),
					StoreShoppingCarActivity.this);
		}
	}

	/**
	 * Passes the order objects as a JSON string and the footer total as a double; it does nothing
	 * when no shop had a nonzero subtotal.
	 */
	private void openCheckOrder() {
		if (orderArray != null && orderArray.length() > 0) {
			Intent intent = new Intent(StoreShoppingCarActivity.this,
					StoreCheckOrderActivity.class);
			intent.putExtra("ShoppingCar", orderArray.toString());
			System.out.println("shopcar" + orderArray.toString());
			intent.putExtra("money", totalPrice);
			startActivity(intent);

		}
	}

	/**
	 * Linear search by exact shopId string; when nothing matches it returns a new empty object
	 * rather than null, so callers can use has and optDouble directly.
	 */
	private JSONObject findShopObject(String shopId) {
		for (int k = 0; itemsArray != null && k < itemsArray.length(); k++) {
			JSONObject o = itemsArray.optJSONObject(k);
			if (o != null && shopId.equals(o.optString("shopId")))
				return o;
		}
		return new JSONObject();
	}

	/**
	 * Removes checked goods from each shop's list and checked shops from shopCarts, removes
	 * checked rows from cartList, re-links positions and recomputes the totals. It then sends one
	 * delete request with the shoppingCarIds of the removed goods. The local lists change before
	 * the server answers.
	 */
	private void deleteSelected() {
		List<Map<String, Object>> removeList = new ArrayList<Map<String, Object>>();
		List<ShopCartItem> removeEntries = new ArrayList<ShopCartItem>();
		String delIds = "";
		int remainCount = 0;
		if (shopCarts != null && shopCarts.size() > 0) {
			for (int i = 0; i < shopCarts.size(); i++) {
				ShopCartItem shopCart = shopCarts.get(i);
				List<CartGoodsItem> items = goodsMap.get(shopCart.getShopId());
				// Shops are collected first and removed after the loop, so the index i stays valid
				// while the loop walks shopCarts.
				if (shopCart.isChecked()) {
					removeEntries.add(shopCart);
				}
				// 移除选定的条目
				List<CartGoodsItem> removeEntryItems = new ArrayList<CartGoodsItem>();
				for (int j = 0; j < items.size(); j++) {
					if (items.get(j).isChecked()) {
						removeEntryItems.add(items.get(j));
						delIds += items.get(j).getShoppingCarId() + ",";
					}
				}
				items.removeAll(removeEntryItems);
				// remainCount sums the goods left in every shop's list after the checked ones are
				// removed.
				remainCount += items.size();
			}

			// 移除选定的购物车店铺条目
			shopCarts.removeAll(removeEntries);
		}
		// 从显示的列表中移走指定元素
		for (int i = 0; i < cartList.size(); i++) {
			// Each row's data is read as a CartEntry, so shop rows and goods rows are both matched
			// by their own checked flag.
			if (((CartEntry) cartList.get(i).get("data")).isChecked()) {
				removeList.add(cartList.get(i));
			}
		}
		// 拼接删除请求的参数
		if (delIds != null && delIds.length() > 0) {
			// Drops the trailing comma, for example "12,15," becomes "12,15".
			if (delIds.contains(",")) {
				delIds = delIds.substring(0, delIds.length() - 1);
			}
		}
		// Positions are rebuilt after rows are removed, because parent_position values are shop
		// indexes that have now shifted.
		cartList.removeAll(removeList);
		// 更新需要关联的父位置
		refreshParentPositions();
		// 更新UI显示列表
		adapter.notifyDataSetChanged();
		updateTotal();
		adapter.notifyDataSetChanged();
		// The delete request goes only when checked goods were found; its response updates the
		// badge in onTaskFinished.
		if (!CommonUtils.isEmpty(delIds)) {
			RequestManager.getInstance().request(
					TaskType.TaskOrMethod_ShoppingCarDelShoppingCar,
					RequestManager.getInstance().buildDelShoppingCarParams(delIds), this);
		}

		// The title gets the remaining goods count in brackets, or no count when it is zero.
		if (shopCarts.size() == 0) {
			((TextView) findViewById(R.id.shopping_car))
			.setText(getResources().getString(R.string.store_shopping_car)
					+ (remainCount == 0 ? "" : "(" + remainCount + ")"));
		} else {
			((TextView) findViewById(R.id.shopping_car))
			.setText(getResources().getString(R.string.store_shopping_car)
					+ (remainCount == 0 ? "" : "(" + remainCount + ")"));
		}
	}

	/**
	 * Walks the flat list in runs: the row at i is read as a shop row, and every following row
	 * whose parent_id matches that shop's id (ignoring case) gets the shop's index in shopCarts as
	 * parent_position. Example: shop A at 0 with two goods, shop B at 3 with one; rows 1 and 2 get
	 * 0, and row 4 gets 1. It relies on each shop row being followed directly by its own goods
	 * rows.
	 */
	private void refreshParentPositions() {
		// Counts the shop rows seen so far; it equals the shop's index in shopCarts as long as
		// both lists hold the shops in the same order.
		int shop = 0;
		for (int i = 0; i < cartList.size();) {
			final String parentId = ((ShopCartItem) cartList.get(i).get("data"))
					.getShopId();
			int j = 1;
			// The run ends at the first row whose parent_id differs, and that row is read as the
			// next shop.
			while ((i + j) < cartList.size()
					&& parentId.equalsIgnoreCase((String) cartList.get(i + j)
							.get("parent_id"))) {
				cartList.get(i + j).put("parent_position", shop);
				j++;
			}
			shop++;
			// Skips past the shop row and all of its goods in one step.
			i += j;
		}
	}

	// 切换全选状态
	private void toggleSelectAll() {
		// Applies the select-all box's state to every shop and every goods item, then refreshes
		// the list and recomputes the footer.
		for (int i = 0; i < shopCarts.size(); i++) {
			ShopCartItem parent = shopCarts.get(i);
			if (parent != null) {
				parent.setChecked(selectAllBox.isChecked());
				List<CartGoodsItem> items = goodsMap.get(parent.getShopId());
				for (int j = 0; j < items.size(); j++) {
					items.get(j).setChecked(selectAllBox.isChecked());
				}
			}
		}
		// 更新UI显示列表
		adapter.notifyDataSetChanged();
		updateTotal();
	}

	// 统计选中商品的数量和总价
	private void updateTotal() {
		// Recounts from goodsMap rather than the flat list; for example checked items 2 x 12.5 and
		// 1 x 5 give count 2 and total 30, shown as "30.00".
		selectedCount = 0;
		totalPrice = 0;
		for (int i = 0; i < shopCarts.size(); i++) {
			ShopCartItem shopCart = shopCarts.get(i);
			List<CartGoodsItem> items = goodsMap.get(shopCart.getShopId());
			for (int j = 0; j < items.size(); j++) {
				CartGoodsItem entry = items.get(j);
				if (entry.isChecked()) {
					selectedCount++;
					totalPrice += entry.getNumber() * entry.getPrice();
				}
			}
		}
		// A zero total is shown as "0" rather than "0.00".
		totalPriceView
				.setText(getResources().getString(R.string.money_sigh)
						+ (totalPrice == 0 ? 0 : new DecimalFormat("0.00")
								.format(totalPrice)));
		// The pay label shows the count in brackets, for example "(2)", or no count when nothing
		// is selected.
		if (selectedCount == 0) {
			payView.setText(getResources().getString(R.string.pay));
		} else {
			payView.setText(getResources().getString(R.string.pay) + "("
					+ selectedCount + ")");
		}
	}

	/**
	 * Reloads the cart each time the screen comes back to the front, and resets the title to show
	 * no count until the list response sets it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			listView.autoRefresh();
			((TextView) findViewById(R.id.shopping_car)).setText(getResources().getString(R.string.store_shopping_car));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler field from MessageCenter and removes the activity from the
		// application's list.
		MessageCenter.getInstance().unregisterHandler(handler);
		((PlatformApp) this.getApplication()).removeActivity(this);
	}

	/**
	 * Ends the refresh spinner for every task. A null result only dismisses progress. An Error
	 * shows its message, as a dialog for the goods check and as a toast otherwise. Any other
	 * result is dispatched by task type.
	 */
	@Override
	public void onTaskFinished(TaskType taskType, Object result, boolean isCancelled) {
		super.onTaskFinished(taskType, result, isCancelled);
		if (listView != null)
			listView.onRefreshComplete();
		if (result == null) {
			dismissProgress();
		} else if (result instanceof Error) {
			dismissProgress();
			// On a failed goods check, confirming the dialog reloads the cart from the server.
			if (taskType == TaskType.TaskOrMethod_ShoppingCarCheckGoods) {
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage(((Error) result).getMessage())
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (listView != null)
											listView.autoRefresh();

									}
								}).show();
			} else {
				Toast.makeText(this, ((Error) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			switch (taskType) {
			case TaskOrMethod_ShoppingCarListShoppingCar:

				// Clears all three structures and the footer before rebuilding, so a refresh never
				// mixes old and new rows.
				try {
					selectedCount = 0;
					totalPrice = 0;
					cartList.clear();
					shopCarts.clear();
					goodsMap.clear();
					selectAllBox.setChecked(false);

					payView.setText(getResources().getString(
							R.string.pay_finish));
					totalPriceView.setText(getResources().getString(
							R.string.money_sigh)
							+ 0);
				} catch (Exception e) {
				}
				// payType is only replaced when the response carries it; otherwise the previous
				// value stays.
				if (((JSONObject) result).has("payType")) {
					payType = ((JSONObject) result).optString("payType");
				}
				// Total goods rows across all shops, used for the title and the cart badge.
				int count = 0;
				if (((JSONObject) result).has("items")) {
					itemsArray = ((JSONObject) result).optJSONArray("items");
					if (itemsArray != null && itemsArray.length() > 0) {
						// 遍历JSON的数组和条目
						for (int i = 0; i < itemsArray.length(); i++) {
							JSONObject itemObject = itemsArray.optJSONObject(i);
							if (itemObject != null) {
								Map<String, Object> item = new HashMap<String, Object>();
								ShopCartItem shopCart = new ShopCartItem();
								shopCart.setShopId(itemObject.optString("shopId"));
								shopCart.setShopName(itemObject.optString("shopName"));
								shopCart.setDeliver(itemObject.optString("deliver"));
								shopCart.setFullReduction(itemObject.optString("fullReduction"));
								// newCustomerLimit is set only when isFirst is present, and
								// defaults to 0 when the limit itself is missing.
								if (itemObject.has("isFirst")) {
									shopCart.setIsFirst(itemObject.optString("isFirst"));
									if (itemObject.has("newCustomerLimit"))
										shopCart.setNewCustomerLimit(itemObject.optDouble(
												"newCustomerLimit", 0f));
									else
										shopCart.setNewCustomerLimit(0);
								}
								// 给店铺添加折扣相关数据
								if (itemObject.has("discount"))
									shopCart.setDiscount(itemObject.optDouble("discount",
											0f));
								if (itemObject.has("newCustomerDiscount"))
									shopCart.setNewCustomerDiscount(itemObject.optDouble(
											"newCustomerDiscount", 0f));
								if (itemObject.has("fullDiscount"))
									shopCart.setFullDiscount(itemObject
											.optJSONArray("fullDiscount"));

								if (itemObject.has("address"))
									shopCart.setAddress(itemObject.optString("address"));
								else
									shopCart.setAddress("");

								// A missing deliverFee becomes 0, so checkOrder adds nothing for
								// it.
								shopCart.setDeliverFee(itemObject
										.optDouble("deliverFee", 0));
								// Type 0 marks a shop row; its goods rows follow it directly in
								// cartList, which refreshParentPositions relies on.
								item.put("type", 0);
								item.put("data", shopCart);
								cartList.add(item);
								shopCarts.add(shopCart);
								JSONArray goodsArray = itemObject.optJSONArray("goods");
								List<CartGoodsItem> items = new ArrayList<CartGoodsItem>();
								for (int j = 0; j < goodsArray.length(); j++) {
									count++;
									Map<String, Object> goodsItem = new HashMap<String, Object>();
									CartGoodsItem entry = new CartGoodsItem();
									JSONObject goodsObject = goodsArray.optJSONObject(j);
									entry.setGoodsName(goodsObject.optString("goodsName"));
									// goodsId is read as a long and shoppingCarId as an int, and
									// both are stored as strings.
									entry.setGoodsId(goodsObject.optLong("goodsId") + "");
									entry.setImage(goodsObject.optString("image"));

									entry.setColour(goodsObject.optString("colour"));
									entry.setSpec(goodsObject.optString("spec"));
									entry.setNewClasses(goodsObject.optString("newClasses"));
									entry.setPrice(goodsObject.optDouble("price"));
									entry.setMoney(goodsObject.optDouble("money"));
									entry.setNumber(goodsObject.optInt("number"));
									entry.setInventory(goodsObject.optInt("inventory"));
									entry.setShoppingCarId(goodsObject.optInt("shoppingCarId") + "");
									goodsItem.put("parent_id", shopCart.getShopId());
									// Uses the index i in itemsArray as the shop's position; it
									// matches the shop's index in shopCarts only while no earlier
									// item was skipped as null.
									goodsItem.put("parent_position", i);
									// Type 1 marks a goods row; parent_id links it to its shop for
									// group checks and re-linking.
									goodsItem.put("type", 1);
									goodsItem.put("data", entry);
									cartList.add(goodsItem);
									items.add(entry);
								}
								// Looks up the shop by index i, on the same terms as
								// parent_position above.
								goodsMap.put(shopCarts.get(i).getShopId(), items);

							}
						}
						// 按分组要素适配器和生成的数据相关联
						adapter.setData(cartList);
						// 勾选状态改变监听
						adapter.setCheckChangeListener(new ShoppingCarAdapter.CheckChangeListener() {

							// The shop becomes checked only when all its goods now share the new
							// state; for example with A checked and B unchecked, checking B checks
							// the shop, while unchecking A unchecks it.
							@Override
							public void onChildCheckChanged(int childPosition,
									boolean isChecked) {
								// 根据子项状态更新所属店铺的选中状态
								int p = (Integer) cartList.get(childPosition)
										.get("parent_position");
								// 条目组相关的ShopCart
								ShopCartItem parent = shopCarts.get(p);

								List<CartGoodsItem> items = goodsMap.get(parent
										.getShopId());
								boolean _all = true;
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).isChecked() != isChecked) {
										_all = false;
										break;
									}
								}
								if (_all) {
									parent.setChecked(isChecked);
								} else
									parent.setChecked(false);

								// 判断是否全选，以首店铺为参照
								boolean all = shopCarts.get(0).isChecked();
								_all = true;
								for (int i = 0; i < shopCarts.size(); i++) {
									if (all != shopCarts.get(i).isChecked()) {
										_all = false;
										break;
									}
								}

								if (_all) {
									selectAllBox.setChecked(all);
								} else
									selectAllBox.setChecked(false);
								// 更新UI显示列表
								adapter.notifyDataSetChanged();
								updateTotal();

							}

							// parentPosition is the flat cartList index of the shop row; every
							// goods row whose parent_id equals that shop's id gets the new state.
							@Override
							public void onGroupCheckChanged(int parentPosition,
									boolean isChecked) {
								// 取消或选中组的所有孩子
								String parentId = ((ShopCartItem) cartList
										.get(parentPosition).get("data")).getShopId();

								for (int i = 0; i < cartList.size(); i++) {
									Map<String, Object> _cartItem = cartList.get(i);
									if (parentId.equals(_cartItem
											.get("parent_id"))) {
										((CartGoodsItem) _cartItem.get("data"))
												.setChecked(isChecked);
									}
								}

								// Select-all follows the new state only when every shop's flag
								// already equals it, otherwise it turns off.
								boolean _all = true;
								for (int i = 0; i < shopCarts.size(); i++) {
									if (isChecked != shopCarts.get(i).isChecked()) {
										_all = false;
										break;
									}
								}
								if (_all) {
									selectAllBox.setChecked(isChecked);
								} else
									selectAllBox.setChecked(false);

								// 更新UI显示列表
								adapter.notifyDataSetChanged();
								updateTotal();
							}
						});

						// 商品数量改变监听器
						adapter.setOnQuantityChangeListener(new ShoppingCarAdapter.OnQuantityChangeListener() {

							// The number never drops below 1; at 1 the tap does nothing.
							// Otherwise, for example, 3 becomes 2, the label and footer update,
							// and the new number is saved to the server.
							@Override
							public void onDecrease(int position,
									View quantityLabel, boolean isChecked) {
								if (cartList == null || cartList.size() == 0)
									return;
								Map<String, Object> cartGoodsItem = cartList.get(position);
								if (cartGoodsItem == null || cartGoodsItem.size() == 0)
									return;
								CartGoodsItem cartGoods = (CartGoodsItem) cartGoodsItem.get("data");
								int values = cartGoods.getNumber();
								if (values > 1) {
									values = values - 1;
									values = values <= 1 ? 1 : values;
									cartGoods.setNumber(values);
									((TextView) quantityLabel)
											.setText(values + "");
									adapter.notifyDataSetChanged();
									updateTotal();

									// The save request carries the new absolute number together
									// with the goods' colour, spec, price and class.
									RequestManager
											.getInstance()
											.request(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar,
													RequestManager
															.getInstance()
															.buildSaveShoppingCarParams(values,
																	cartGoods.getColour(),
																	cartGoods.getSpec(),cartGoods.getPrice()+"",
																	cartGoods.getGoodsId(),
																	true,cartGoods.getNewClasses()),
													StoreShoppingCarActivity.this);
								}
							}

							// Increase is blocked at stock: with inventory 5 and number 5 a dialog
							// shows the limit, while number 4 becomes 5 and is saved the same way
							// as a decrease.
							@Override
							public void onIncrease(int position,
									View quantityLabel, boolean isChecked) {
								if (cartList == null || cartList.size() == 0)
									return;
								Map<String, Object> cartGoodsItem = cartList.get(position);
								if (cartGoodsItem == null || cartGoodsItem.size() == 0)
									return;
								CartGoodsItem cartGoods = (CartGoodsItem) cartGoodsItem.get("data");
								int values = cartGoods.getNumber();
								int inventorys = cartGoods.getInventory();
								if (values >= inventorys) {
									new AlertDialog.Builder(
											StoreShoppingCarActivity.this)
											.setCancelable(false)
											.setMessage(
													String.format(
															getResources()
																	.getString(
																			R.string.shopcar_above_inventory),
															inventorys + ""))
											.setPositiveButton(
													getResources()
															.getString(
																	R.string.confirm),
													null).show();
								} else {
									values = values + 1;
									cartGoods.setNumber(values);
									((TextView) quantityLabel)
											.setText(values + "");
									adapter.notifyDataSetChanged();
									updateTotal();
									RequestManager
											.getInstance()
											.request(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar,
													RequestManager
															.getInstance()
															.buildSaveShoppingCarParams(values,
																	cartGoods.getColour(),
																	cartGoods.getSpec(),cartGoods.getPrice()+"",
																	cartGoods.getGoodsId(),
																	true,cartGoods.getNewClasses()),
													StoreShoppingCarActivity.this);
								}
							}
						});
					}
				}
				
				// The title shows the goods count in brackets, for example "(3)", or no count for
				// an empty cart.
				String txt = "";
				if(count>0){
					txt = "("+count+")";
				}
				((TextView) findViewById(R.id.shopping_car))
						.setText(getResources().getString(
								R.string.store_shopping_car)
								+ txt);
				// 更新购物车图标的未读数明细
				CartBadgeUpdater.updateBadge(this, count);
				NotificationCenter.getInstance().post(3, Integer.valueOf(count));
				break;
			// After a delete, the server's remaining count (0 when missing) goes to MessageCenter
			// message 17, the badge and notification 3, and select-all is cleared.
			case TaskOrMethod_ShoppingCarDelShoppingCar:
				if (result instanceof JSONObject) {
					selectAllBox.setChecked(false);
					showHint(getResources().getString(R.string.delete_success));
					MessageCenter.getInstance()
							.sendMessage(17,
									Integer.valueOf(((JSONObject) result).optInt("count")));

					CartBadgeUpdater.updateBadge(this,
							((JSONObject) result).optInt("count", 0));
					NotificationCenter.getInstance().post(
							3,
							Integer.valueOf(((JSONObject) result).optInt("count", 0)));
				}
				break;
			case TaskOrMethod_FavoriteApply:
				dismissProgress();
				// The success hint appears only when the response has a "result" field.
				if (((JSONObject) result).has("result")) {
					showHint(getResources().getString(R.string.collect_success));
				}
				break;
			// The server accepted the selected goods, so the orderArray that checkOrder built
			// before the request is sent on.
			case TaskOrMethod_ShoppingCarCheckGoods:
				dismissProgress();
				openCheckOrder();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a centred popup two-thirds of the screen wide and one-fifth as tall, with its
	 * background alpha set to 200, and closes it after 800 ms.
	 */
	private void showHint(String str) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = (View) inflater.inflate(R.layout.store_car_hint, null);
		layout.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
		((TextView) layout.findViewById(R.id.store_car_hint)).setText(str);
		// Each call replaces hintPopup; the delayed close reads the field, so it closes whichever
		// popup is current at that time.
		hintPopup = new PopupWindow(layout,
				CommonUtils.getScreenWidth(this) / 3 * 2,
				CommonUtils.getScreenHeight(this) / 5, true);
		hintPopup.setBackgroundDrawable(new BitmapDrawable());
		hintPopup.setOutsideTouchable(true);
		hintPopup.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (hintPopup != null && hintPopup.isShowing())
					hintPopup.dismiss();
			}
		}, 800);
	}
	
}
