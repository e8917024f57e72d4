/*
 * Shows the user's store cart as one flat list in which each shop row is followed by its goods
 * rows, loads it from the server on refresh, and keeps check states and totals in step as the user
 * selects goods, changes quantities, deletes or favorites them. Three views of the same data are
 * kept together: mDatasCar is the adapter's row list, mGroups holds the shops in order, and
 * mChildren maps each shop id to its goods. All three hold the same GroupInfo and ProductInfo
 * objects, so a flag set through one is seen in the others. Every server call goes through
 * DataLoader and comes back in taskFinished, which rebuilds the lists after a load and opens
 * checkout once the chosen goods pass the server check. Paying runs onPayBalance first, which
 * builds the per-shop settlement JSON and checks stock and each shop's threshold before any
 * request is sent.
 */
package com.zc.hsxy.store.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.data.BaseInfo;
import com.model.data.GroupInfo;
import com.model.data.ProductInfo;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.store.adapter.ShopCartListViewAdapter;

import java.math.BigDecimal;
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
	private Handler mHandler;
	private TextView mTotalPrice;
	private ShopCartListViewAdapter mAdapter;
	private TextView mGoodCount;
	private CheckBox mSelectAll;
	private PullToRefreshListView mListView;

	/** 是够锁定管理按钮 */
	private boolean lock_edit = true;
	/** 结算的数据 */
	JSONArray mPayBalanceList;
	/** 提示弹窗 */
	private PopupWindow popWindow;
	/**
	 * Copied from the list reply's payType key into every shop entry of the settlement list; stays
	 * null until a reply carries that key and keeps its old value when a later reply lacks it.
	 */
	private String payType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivityStore(this);
		mMainLayout.removeAllViews();
		setContentView(R.layout.store_shopping_car);
		initView();
		// Starts the first cart load; the refresh listener set in initView sends the list request.
		mListView.startRefresh();
	}
	private void initView() {
		mListView=(PullToRefreshListView) findViewById(R.id.pullToListView_shoppingCar);
		mAdapter=new ShopCartListViewAdapter(mDatasCar, this);
		mListView.setAdapter(mAdapter);
		mTotalPrice=(TextView) findViewById(R.id.total_price);
		// mDatasCar is created here, after the adapter; the adapter is handed this list through
		// setData each time the cart loads.
		mDatasCar = new ArrayList<Map<String,Object>>();
		mGoodCount=(TextView) findViewById(R.id.but_pay);
		mSelectAll=(CheckBox) findViewById(R.id.select_all);
		mGoodCount.setText(getResources().getString(R.string.goods_pay));
		mTotalPrice.setText(getResources().getString(R.string.money_sigh)+"0.00");
		// 立即付款
		findViewById(R.id.but_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// totalCount counts chosen rows, so with nothing chosen the pay button does
				// nothing.
				if(totalCount==0){return;}
				// onPayBalance appends to mPayIds across every shop, so it is emptied before each
				// attempt.
				mPayIds = "";
				onPayBalance();
			}
		});
		// 点击管理
		findViewById(R.id.store_shopping_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true means normal mode: a click swaps the count and pay views for favorite and
				// delete, and flips the flag so the next click swaps them back.
				if (lock_edit ) {
					((TextView)findViewById(R.id.store_shopping_edit)).setText(getResources().getString(R.string.photoalbum_done));
					((TextView)findViewById(R.id.store_shopping_edit)).setTextColor(Color.RED);
					findViewById(R.id.store_count).setVisibility(View.GONE);
					findViewById(R.id.but_pay).setVisibility(View.GONE);
					findViewById(R.id.store_shopping_collection).setVisibility(View.VISIBLE);
					findViewById(R.id.store_shopping_delete).setVisibility(View.VISIBLE);
					lock_edit = false;
				} else {
					((TextView)findViewById(R.id.store_shopping_edit)).setText(getResources().getString(R.string.my_homepage_edit));
					((TextView)findViewById(R.id.store_shopping_edit)).setTextColor(Color.BLACK);
					findViewById(R.id.store_count).setVisibility(View.VISIBLE);
					findViewById(R.id.but_pay).setVisibility(View.VISIBLE);
					findViewById(R.id.store_shopping_collection).setVisibility(View.GONE);
					findViewById(R.id.store_shopping_delete).setVisibility(View.GONE);
					lock_edit = true;
				}
			}
		});
		// 点击返回
		findViewById(R.id.shopping_car_left_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击删除
		findViewById(R.id.store_shopping_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no rows, a dialog is shown instead: its positive button closes the store
				// screens registered with the application and then this one, the negative button
				// only dismisses.
				if(mDatasCar == null || mDatasCar.size() == 0) {
					new AlertDialog.Builder(StoreShoppingCarActivity.this).setCancelable(false).setMessage(R.string.store_shopping_car_null).setPositiveButton(getResources().getString(R.string.store_shopping_car_go),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((PlatformApp)getApplication()).finishActivityListStore();
							finish();
						}
					}).setNegativeButton(getResources().getString(R.string.store_shopping_car_cancle), null).show();
					return;
				}
				doDelete();
			}
		});
		// 点击收藏
		findViewById(R.id.store_shopping_collection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds two parallel comma lists, a goods id and a "0" per chosen product, so the
				// n-th type matches the n-th id; chosen ids 7 and 9 give "7,9" and "0,0" once the
				// trailing commas are cut.
				String goodsIds = "";
				String types = "";
				for (int i = 0; i < mGroups.size(); i++) {
					GroupInfo group = mGroups.get(i);
					List<ProductInfo> childs = mChildren.get(group.getId());
					for (int j = 0; j < childs.size(); j++) {
						ProductInfo child = childs.get(j);
						if (child.isChoosed()) {
							goodsIds += child.getId() +",";
							types += "0,";
						}
					}
				}
				// Nothing chosen means no request and no progress dialog.
				if(Utils.isTextEmpty(goodsIds)){
					return;
				}
				if(goodsIds.endsWith(",")){
					goodsIds = goodsIds.substring(0, goodsIds.length()-1);
				}
				if(types.endsWith(",")){
					types = types.substring(0, types.length()-1);
				}
				// Progress dialog 1001 stays up until taskFinished removes it on the reply or on
				// an error.
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply,
						DataLoader.getInstance().setFavoriteTypeParams("15", goodsIds, types), StoreShoppingCarActivity.this);
			}
		});
		
		// 点击全选
		mSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCheckAll();// 全选和反选
			}
		});
		
		// Each refresh asks for the whole cart with no parameters; the reply clears and rebuilds
		// every list in taskFinished.
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarListShoppingCar,
						null, StoreShoppingCarActivity.this);
			}
		});
	}
	
	/** 购物车中的店铺列表 */
	private JSONArray mItemsArr;
	/**
	 * Number of chosen product rows, not the sum of their quantities; rebuilt by calculateAll and
	 * reset to 0 on each list load.
	 */
	private int totalCount;
	/**
	 * Sum of price times quantity over chosen products, without delivery fees; passed to checkout
	 * as the "money" extra.
	 */
	private double totalPrice;
	/**
	 * Shops in the order of the server's items array; indexes into this list are what each child
	 * row's parent_position holds.
	 */
	private List<GroupInfo> mGroups=new ArrayList<GroupInfo>();
	/**
	 * Shop id to that shop's goods; the lists hold the same ProductInfo objects as the child rows
	 * of mDatasCar, so removing from them here is seen there.
	 */
	private Map<String, List<ProductInfo>> mChildren=new HashMap<String, List<ProductInfo>>();
	/**
	 * Group rows have type 0 and a GroupInfo under "data"; child rows have type 1, a ProductInfo,
	 * the shop id under "parent_id" and the shop's mGroups index under "parent_position".
	 */
	private List<Map<String, Object>> mDatasCar;
	/**
	 * Comma-joined goods ids of all chosen products, filled by onPayBalance and sent as the goods
	 * check parameter.
	 */
	String mPayIds = "";
	/** 生成各店铺的结算列表，并校验所选商品 */
	private void onPayBalance() {
		if (mPayBalanceList != null) {
			mPayBalanceList = null;
		}
		// A new array on each call, so entries from an earlier attempt that stopped part way never
		// carry over.
		mPayBalanceList = new JSONArray();
		for (int i = 0; i < mGroups.size(); i++) {
			GroupInfo group = mGroups.get(i);
			JSONObject shop = null;
			JSONArray newGoods;
			try {
				int totality = 0;
				double money = 0;
				newGoods = new JSONArray();
				shop = new JSONObject();
				// A deliver rule of "1", in any case, leaves deliverFee out of the shop's money;
				// any other value, empty included, adds it.
				String str_shopRule = group.getDeliver();
				shop.put("shopId", group.getId());
				shop.put("shopName", group.getName()); 
				shop.put("deliverFee", group.getDeliverFee());
				shop.put("deliver", str_shopRule);
				shop.put("fullReduction", group.getFullReduction());
				shop.put("isFirst", group.getIsFirst());
				shop.put("newCustomerLimit", group.getNewCustomerLimit());
				shop.put("discount", group.getDiscount());
				shop.put("newCustomerDiscount", group.getNewCustomerDiscount());
				shop.put("fullDiscount", group.getFullDiscount());
				
				double  deliverFee = group.getDeliverFee();
				boolean flag = false;
				List<ProductInfo> childs = mChildren.get(group.getId());
				for (int j = 0; j < childs.size(); j++) {
					ProductInfo child = childs.get(j);
					if (child != null) {
						if (child.isChoosed()) {
							// One chosen product over stock stops the whole settlement with a
							// dialog naming it and its stock; no request is sent, and the partly
							// filled mPayIds is reset by the next click.
							if(child.getCount() > child.getInventory() ){//大于库存
								new AlertDialog.Builder(this).setCancelable(false).setMessage(String.format(getResources().getString(R.string.shopcar_above_inventory_pay), child.getName(), child.getInventory()+"")).setPositiveButton(getResources().getString(R.string.confirm), null).show();
								return;
							}
							mPayIds += child.getId() + ",";
							JSONObject goodsObj = new JSONObject();
							goodsObj.put("goodsId", child.getId());
							goodsObj.put("goodsName", child.getName());
							goodsObj.put("colour", child.getColor());
							goodsObj.put("spec", child.getSize());
							goodsObj.put("newClasses", child.getNewClasses());
							goodsObj.put("price", child.getPrice());
							goodsObj.put("number", child.getCount());
							goodsObj.put("shoppingCarId", child.getShopCarId());
							goodsObj.put("image", child.getImageUrl());
							newGoods.put(goodsObj);
							// money and totality cover only this shop's chosen goods; 2 × 9.9 and
							// 1 × 5 give money 24.8 and totality 3.
							money += child.getPrice() * child.getCount();
							totality += child.getCount();
							flag = true;
						}
					}
				}
				JSONObject shopItem = findShopItem(group.getId());
				// Read from the raw items entry; when the key is missing optDouble yields NaN, and
				// the has check ahead of the comparison keeps that case out.
				double send_fee = shopItem.optDouble("sendingFee");
				// Only a shop with at least one chosen product is compared; sendingFee 20 against
				// money 15.5 shows the shop name with 20.0 and a shortfall of 4.5, rounded
				// half-even to two places, and stops the settlement.
				if(shopItem.has("sendingFee") && flag && send_fee > money) {
					String msg = group.getName() + String.format(getString(R.string.goods_send_fee2), send_fee + "", Utils.round(send_fee - money, 2, BigDecimal.ROUND_HALF_EVEN)  + "");
					Utils.showMsgDialog(this, null, msg );
					return;
				}
				shop.put("goods", newGoods);
				// With money 24.8 and deliverFee 3, deliver "1" stores 24.8 and any other rule
				// stores 27.8.
				if(!Utils.isTextEmpty(str_shopRule) && str_shopRule.equalsIgnoreCase("1")){
					shop.put("money", money);
				}else{
					shop.put("money", money+deliverFee);
				}
				shop.put("totality", totality);//物品数量
				shop.put("address", group.getAddress());
				shop.put("payType", payType);
				// 没有选中商品的店铺不加入结算列表
				if (0 == money) {
					continue;
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			mPayBalanceList.put(shop);
		}
		// The check request is sent only when at least one id was collected; its reply reaches
		// taskFinished, which then opens checkout.
		if(!Utils.isTextEmpty(mPayIds)) {
			mPayIds = mPayIds.substring(0, mPayIds.length()-1);
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarCheckGoods, 
					DataLoader.getInstance().getShoppingCarCheckGoodsParams(mPayIds),StoreShoppingCarActivity.this);
		}
	}
	/**
	 * Linear search of the raw items array by shopId; with no match it returns an empty object, on
	 * which every has check is false.
	 */
	private JSONObject findShopItem(String shopId) {
		for (int k = 0; k < mItemsArr.length(); k++) {
			JSONObject item = mItemsArr.optJSONObject(k);
			if (item != null && shopId.equals(item.optString("shopId"))) {
				return item;
			}
		}
		return new JSONObject();
	}
	/**  去结算列表界面 */
	private void onPaytoOrder() {
		// Checkout opens only with at least one shop entry, taking the settlement JSON as a string
		// and totalPrice.
		if(mPayBalanceList != null && mPayBalanceList.length() > 0){
			Intent Intent=new Intent(this,StoreCheckOrderActivity.class);
			Intent.putExtra("ShoppingCar", mPayBalanceList.toString());
			System.out.println("shopcar"+mPayBalanceList.toString());
			Intent.putExtra("money",totalPrice);
			startActivity(Intent);
		}
	}
	/**
	 * Removes chosen goods and checked shops from the local lists first, refreshes the view and
	 * totals, then asks the server to delete the chosen goods by their shopping-car ids.
	 */
	private void doDelete() {
		List<Map<String, Object>> toBeDeleteDatasCar = new ArrayList<Map<String, Object>>();
		List<GroupInfo> toBeDeleteGroups = new ArrayList<GroupInfo>();
		String shopCarIds = "";
		if(mGroups != null && mGroups.size() > 0){
			for (int i = 0; i < mGroups.size(); i++) {
				GroupInfo group = mGroups.get(i);
				List<ProductInfo> childs = mChildren.get(group.getId());
				// A shop row goes when its own flag is set, whether or not its goods were all
				// chosen.
				if (group.isChoosed()) {
					toBeDeleteGroups.add(group);
				}
				List<ProductInfo> toBeDeleteProducts = new ArrayList<ProductInfo>();
				for (int j = 0; j < childs.size(); j++) {
					if (childs.get(j).isChoosed()) {
						toBeDeleteProducts.add(childs.get(j));
						shopCarIds += childs.get(j).getShopCarId() + ",";
					}
				}
				// Removes from the list stored in mChildren itself, so the map reflects the
				// deletion without a new put.
				childs.removeAll(toBeDeleteProducts);
				int size = childs.size();
			}
		}
		mGroups.removeAll(toBeDeleteGroups);
		// Rows are picked by their data object's flag, which covers shop rows and product rows
		// alike.
		for (int i = 0; i < mDatasCar.size(); i++) {
			Map<String, Object> mapGroup = mDatasCar.get(i);
			BaseInfo baseInfoTemp = (BaseInfo)mapGroup.get("data");
			if(baseInfoTemp.isChoosed()){
				toBeDeleteDatasCar.add(mapGroup);
			}
		}
		
		// Cuts the trailing comma, turning "12,15," into "12,15".
		if(shopCarIds != null && shopCarIds.length() > 0 && shopCarIds.contains(",")){
			shopCarIds = shopCarIds.substring(0, shopCarIds.length()-1);
		}
		mDatasCar.removeAll(toBeDeleteDatasCar);
		// Runs after mGroups.removeAll so parent_position is recomputed against the shortened shop
		// list; checkChild reads it to find a row's shop.
		updateParentPosition();
		mAdapter.notifyDataSetChanged();
		// Totals are rebuilt over the goods that remain.
		calculateAll();
		mAdapter.notifyDataSetChanged();
		// The server request goes out only when at least one product was chosen.
		if (!Utils.isTextEmpty(shopCarIds)) {
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarDelShoppingCar,
					DataLoader.getInstance().setDelShoppingCarTypeParams(shopCarIds), StoreShoppingCarActivity.this);
		}
		
		// The title counts the goods left, as after a list load.
		int goodsNum = 0;
		for (int i = 0; i < mGroups.size(); i++) {
			goodsNum += mChildren.get(mGroups.get(i).getId()).size();
		}
		((TextView) findViewById(R.id.shopping_car)).setText(getResources().getString(R.string.store_shopping_car)+(goodsNum > 0 ? "("+goodsNum+")" : ""));
	}
	// 重新记录每个商品所属店铺在列表中的位置
	private void updateParentPosition(){
		// Expects every group row to be followed directly by its product rows. Each product's
		// parent_position becomes the index of its group in mGroups. For example, [shopA, a1, a2,
		// shopB, b1] gives a1 and a2 the value 0 and b1 the value 1.
		int i = 0;
		while(i < mDatasCar.size()) {
			Map<String, Object> mapGroupTemp = mDatasCar.get(i);
			GroupInfo groupTemp = (GroupInfo)mapGroupTemp.get("data");
			String parentIdTemp = groupTemp.getId();
			// A shop row with no product rows leaves j at i+1, so the outer loop still advances by
			// one row.
			int j = i+1;
			while(j < mDatasCar.size()) {
				Map<String, Object> mapTemp = mDatasCar.get(j);
				String parentId = (String)mapTemp.get("parent_id");
				if(parentIdTemp.equalsIgnoreCase(parentId)){
					mDatasCar.get(j).put("parent_position", mGroups.indexOf(groupTemp));
					j++;
				}else{
					break;
				}
			}
			// Jumps to the first row after the run, which is taken as the next shop row.
			i = j;
		}
	}

	/**
	 * Applies the select-all box's current state to every shop and every product, then redraws and
	 * recalculates totals.
	 */
	private void doCheckAll() {
		for (int i = 0; i < mGroups.size(); i++) {
			GroupInfo group = mGroups.get(i);
			if (group != null) {
				group.setChoosed(mSelectAll.isChecked());
				List<ProductInfo> childs = mChildren.get(group.getId());
				for (int j = 0; j < childs.size(); j++) {
					childs.get(j).setChoosed(mSelectAll.isChecked());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		calculateAll();
	}
	// 计算总价格
	 private void calculateAll() {
	        // Totals are rebuilt from scratch on every call rather than adjusted.
	        totalCount = 0;
	        totalPrice = 0;
	        for (int i = 0; i < mGroups.size(); i++) {
	            GroupInfo group = mGroups.get(i);
	            List<ProductInfo> childs = mChildren.get(group.getId());
	            for (int j = 0; j < childs.size(); j++) {
	                ProductInfo product = childs.get(j);
	                if (product.isChoosed()) {
	                    // A row counts once whatever its quantity; chosen 12.5 × 2 and 3 × 1 give
	                    // count 2 and price 28.0, shown as "28.00".
	                    totalCount++;
	                    totalPrice += product.getPrice()* product.getCount();
	                }
	            }
	        }
	        // A zero total shows as "0" without decimals; the Object cast lets the conditional mix
	        // an Integer and a String.
	        mTotalPrice.setText(getResources().getString(R.string.money_sigh)+ (totalPrice == 0 ? (Object) 0 : new DecimalFormat("0.00").format(totalPrice)));
	        // The pay label gets a count such as "(2)" only when something is chosen.
	        if(totalCount ==0){
	        	mGoodCount.setText(getResources().getString(R.string.pay));
	        }else{
	        	mGoodCount.setText(getResources().getString(R.string.pay)+"("+ totalCount+")");
	        }
	    }
	@Override
	protected void onResume() {
		super.onResume();
		// mAdapter is set in initView, so this reloads the cart on every resume and resets the
		// title to have no count until the reply sets it.
		if(mAdapter != null){
			mListView.startRefresh();
			((TextView) findViewById(R.id.shopping_car)).setText(getResources().getString(R.string.store_shopping_car));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mHandler);
		((PlatformApp) getApplication()).removeActivityStore(this);
	}

	/**
	 * Single callback for every DataLoader task started here; the list, delete, favorite and
	 * goods-check replies are each handled in their own case.
	 */
	@Override
	public void taskFinished(TaskType taskType, final Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The refresh indicator is stopped for every reply, whichever task it belongs to.
		if (mListView != null) {
			mListView.complete();
		}
		// A null result only drops the progress dialog.
		if (result == null) {
			removeDialogCustom();
			return;
		}
		if (result instanceof Error) {
			removeDialogCustom();
			// A failed goods check shows the server's message in a dialog whose button reloads the
			// cart; other errors only show a toast.
			if(taskType==TaskType.TaskOrMethod_ShoppingCarCheckGoods){
				new AlertDialog.Builder(this).setCancelable(false).setMessage(((Error) result).getMessage()).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListView != null) {
							mListView.startRefresh();
						}
					}
				}).show();
			}else{
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ShoppingCarListShoppingCar:
			try {
				// The reset runs before parsing, so a reply without items leaves an empty cart;
				// exceptions inside it are ignored.
				totalCount = 0;
				totalPrice = 0;
				mDatasCar.clear();
				mGroups.clear();
				mChildren.clear();
				mSelectAll.setChecked(false);
		        mGoodCount.setText(getResources().getString(R.string.pay_finish));
		        mTotalPrice.setText(getResources().getString(R.string.money_sigh)+ 0);
			} catch (Exception e) {
			}
			// Number of goods across all shops, used for the title, the saved cart count and
			// message 3.
			int count = 0;
			JSONObject obj=(JSONObject)result;
			if (obj.has("payType")) {
				payType = obj.optString("payType");
			}
			if(obj.has("items")){
				mItemsArr=obj.optJSONArray("items");
				if(mItemsArr!=null && mItemsArr.length()>0){
					for (int i1 = 0; i1 < mItemsArr.length(); i1++) {
						JSONObject shop=mItemsArr.optJSONObject(i1);
						if(shop!=null){	
							Map<String, Object> mapGroup = new HashMap<String, Object>();
							GroupInfo group = new GroupInfo();
							group.setId(shop.optString("shopId"));
							group.setName(shop.optString("shopName"));
							group.setDeliver(shop.optString("deliver"));
							group.setFullReduction(shop.optString("fullReduction"));
						    // newCustomerLimit is set only when isFirst is present, and becomes 0
						    // when isFirst is present without a limit.
						    if(shop.has("isFirst")){
						    	group.setIsFirst(shop.optString("isFirst"));
						    	if(shop.has("newCustomerLimit")){
						    		group.setNewCustomerLimit(shop.optDouble("newCustomerLimit",0));
						    	} else {
						    	    group.setNewCustomerLimit(0);
						    	}
						    }	
						    if(shop.has("discount")){
						    	group.setDiscount(shop.optDouble("discount",0));
						    }
						    if(shop.has("newCustomerDiscount")){
						    	group.setNewCustomerDiscount(shop.optDouble("newCustomerDiscount",0));
						    }	
						    if(shop.has("fullDiscount")){
						    	group.setFullDiscount(shop.optJSONArray("fullDiscount"));
						    }	
							if (shop.has("address")) {
								group.setAddress(shop.optString("address"));
							} else {
								group.setAddress("");
							}
							// A missing deliverFee becomes 0.
							double  deliverFee  = shop.optDouble("deliverFee", 0);
							group.setDeliverFee(deliverFee);
							mapGroup.put("type", 0);
							mapGroup.put("data", group);
							
							mDatasCar.add(mapGroup);
							mGroups.add(group);
							JSONArray goods = shop.optJSONArray("goods");
							List<ProductInfo> products = new ArrayList<ProductInfo>();
							for (int t = 0; t < goods.length(); t++) {
								count ++;
								Map<String, Object> mapChild = new HashMap<String, Object>();
								ProductInfo product = new ProductInfo();
								JSONObject json = goods.optJSONObject(t);
								product.setName(json.optString("goodsName"));
								// The goods id is read as a long and turned into text, so a
								// missing or non-numeric id becomes "0".
								product.setId(""+json.optLong("goodsId"));
								product.setImageUrl(json.optString("image"));
								product.setColor(json.optString("colour"));
								product.setSize(json.optString("spec"));
								product.setNewClasses(json.optString("newClasses"));
								product.setPrice(json.optDouble("price"));
								// markPrice comes from the goods entry's "money" key.
								product.setMarkPrice(json.optDouble("money"));
								product.setCount(json.optInt("number"));
								product.setInventory(json.optInt("inventory"));
								product.setShopCarId(""+json.optInt("shoppingCarId"));
								mapChild.put("parent_id", group.getId());
								// Starts as the shop's index in items, which equals its mGroups
								// index while every items entry is an object; updateParentPosition
								// recomputes it after deletions.
								mapChild.put("parent_position", i1);
								mapChild.put("type", 1);
								mapChild.put("data", product);
								mDatasCar.add(mapChild);
								products.add(product);
							}
							mChildren.put(mGroups.get(i1).getId(), products);
						}
					}
					
					// The data and both listeners are set again on every load.
					mAdapter.setData(mDatasCar);
					mAdapter.setCheckInterface(new ShopCartListViewAdapter.CheckInterface() {
						@Override
						public void checkGroup(int groupPosition, boolean isChecked) {
							GroupInfo group = (GroupInfo)mDatasCar.get(groupPosition).get("data");
							String id = group.getId();
							boolean isAllChecked = true;
							for (int i = 0; i < mDatasCar.size(); i++) {
								Map<String, Object> mapChild = mDatasCar.get(i);
								String parentId = (String)mapChild.get("parent_id");
								if(id.equals(parentId)){
									ProductInfo productInfo = (ProductInfo)mapChild.get("data");
									productInfo.setChoosed(isChecked);
								}
							}
							// Select-all is checked only when every shop's flag equals the new
							// state; unchecking any shop clears it.
							for (int i1 = 0; i1 < mGroups.size(); i1++) {
								GroupInfo groupInfo = mGroups.get(i1);
								if(isChecked != groupInfo.isChoosed()){
									isAllChecked = false;
									break;
								}
							}
							if(isAllChecked){
								mSelectAll.setChecked(isChecked);
							}
							else{
								mSelectAll.setChecked(false);
							}
							mAdapter.notifyDataSetChanged();
							calculateAll();
						}
						@Override
						public void checkChild(int groupPosition, boolean isChecked) {
							// Here groupPosition is the product row's index; its parent_position
							// leads to the shop in mGroups.
							int pPPosition = (Integer)mDatasCar.get(groupPosition).get("parent_position");
							GroupInfo group = mGroups.get(pPPosition);
							List<ProductInfo> childs = mChildren.get(group.getId());
							
							// The shop becomes checked only when all its goods match the new
							// state; with three goods, checking the third while two are checked
							// checks the shop, and unchecking any one clears it.
							boolean isAllChildChecked = true;
							for (int i = 0; i < childs.size(); i++) {
								if(childs.get(i).isChoosed() != isChecked){
									isAllChildChecked = false;
									break;
								}
							}
							if(isAllChildChecked){
								group.setChoosed(isChecked);
							}else{
								group.setChoosed(false);
							}
							
							boolean isAllChecked = true;
							// isChecked is reused to hold the first shop's flag; select-all
							// follows it only when every shop agrees.
							GroupInfo groupInfo = mGroups.get(0);
							isChecked = groupInfo.isChoosed();
							for (int i = 0; i < mGroups.size(); i++) {
								GroupInfo groupInfo1 = mGroups.get(i);
								if(isChecked != groupInfo1.isChoosed()){
									isAllChecked = false;
									break;
								}
							}
							
							if(isAllChecked){
								mSelectAll.setChecked(isChecked);
							}
							else{
								mSelectAll.setChecked(false);
							}
							
							mAdapter.notifyDataSetChanged();
							calculateAll();
						}
					});
					mAdapter.setModifyCountInterface(new ShopCartListViewAdapter.ModifyCountInterface() {
						
						@Override
						public void doIncrease(int groupPosition, View view, boolean isChecked) {
							int select = 1;
							if (mDatasCar==null||mDatasCar.size()==0) {return;}
							Map<String, Object> groupfor=mDatasCar.get(groupPosition);
							if (groupfor==null||groupfor.size()==0) {return;}
							ProductInfo product = (ProductInfo)groupfor.get("data");
							int currentCount = product.getCount();
							 if(currentCount <= 1) {
								 return;
							}
							currentCount -= select;
							if (currentCount <= 1) {
								currentCount = 1;
							}
							product.setCount(currentCount);
							// view is the count TextView passed in by the adapter, updated
							// directly before the list redraw.
							final TextView text = (TextView) view;
							text.setText(currentCount+"");
							mAdapter.notifyDataSetChanged();
							calculateAll();
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar,
									DataLoader.getInstance().setsaveShoppingCarTypeParams(currentCount,product.getColor(),product.getSize(),product.getPrice()+"", product.getId(), true,product.getNewClasses()), StoreShoppingCarActivity.this);
						}
						
						@Override
						public void doDecrease(int groupPosition, View view, boolean isChecked) {
							int select = 1;
							if (mDatasCar==null||mDatasCar.size()==0) {return;}
							Map<String, Object> groupfor=mDatasCar.get(groupPosition);
							if (groupfor==null||groupfor.size()==0) {return;}
							ProductInfo product = (ProductInfo)groupfor.get("data");
							int currentCount = product.getCount();
							int inventory = product.getInventory();
							// Raises the quantity by one unless it has reached stock; with
							// inventory 5 and count 5 a dialog shows 5 and the count stays.
							if(currentCount >= inventory) {
								new AlertDialog.Builder(StoreShoppingCarActivity.this)
						             .setCancelable(false).setMessage(String.format(getResources().getString(R.string.shopcar_above_inventory), inventory+""))
						             .setPositiveButton(getResources().getString(R.string.confirm), null)
						             .show();
								return;
							}
							currentCount += select;
							product.setCount(currentCount);
							final TextView text = (TextView) view;
							text.setText(currentCount+"");
							mAdapter.notifyDataSetChanged();
							calculateAll();
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar,
									DataLoader.getInstance().setsaveShoppingCarTypeParams(currentCount,product.getColor(),product.getSize(),product.getPrice()+"", product.getId(), true,product.getNewClasses()), StoreShoppingCarActivity.this);
						
						}
					});
				}
			}
			// The title shows "(n)" only when n is above 0.
			String gooodsNum=count > 0 ? "("+count+")" : "";
			((TextView) findViewById(R.id.shopping_car)).setText(getResources().getString(R.string.store_shopping_car)+gooodsNum);
			SharedPreferenceHandler.saveShopcarNum(this, count);
			NewPhaseMessageManager.getInstance().sendMessage(3, count);
			break;
		case TaskOrMethod_ShoppingCarDelShoppingCar:
			// The server's remaining count, 0 when missing, goes to the saved cart count and
			// message 3; event 17 gets the same optInt value.
			if(result instanceof JSONObject){
				mSelectAll.setChecked(false);
				showDialogToast(getResources().getString(R.string.delete_success));
				EventManager.getInstance().sendMessage(17, new Object[]{((JSONObject)result).optInt("count")});
				SharedPreferenceHandler.saveShopcarNum(this, ((JSONObject)result).optInt("count", 0));
				NewPhaseMessageManager.getInstance().sendMessage(3, ((JSONObject)result).optInt("count", 0));
			}
			break;
		case TaskOrMethod_FavoriteApply:
			removeDialogCustom();
			// The success popup appears only when the reply has a "result" key.
			if(((JSONObject)result).has("result")) {
				showDialogToast(getResources().getString(R.string.collect_success));
			}
			break;
		case TaskOrMethod_ShoppingCarCheckGoods:
			removeDialogCustom();
	    	// The goods check passed, so checkout opens with the settlement list built by
	    	// onPayBalance.
	    	onPaytoOrder();
			break;
		default:
			break;
		}
	}
	private void showDialogToast(String str) {
		// "layout_inflater" is the LAYOUT_INFLATER_SERVICE name.
		View main = ((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.store_car_hint, null);
		View mainView = main.findViewById(R.id.store_car_hints);
		// Alpha 200 of 255 makes the hint's background partly see-through.
		mainView.getBackground().setAlpha(200);
		TextView textView = (TextView)main.findViewById(R.id.store_car_hint);
		textView.setText(str);
		// Two thirds of the screen width by one fifth of its height, divided first in integers:
		// 1080 × 1920 gives 720 × 384; the last argument makes it focusable.
		popWindow = new PopupWindow(main, Utils.getScreenWidth(this) / 3 * 2, Utils.getScreenHeight(this) / 5, true);
		// A background drawable is set so that, with setOutsideTouchable, touches outside can
		// dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		// Gravity 17 is Gravity.CENTER, placing the popup in the middle of the window.
		popWindow.showAtLocation(getWindow().getDecorView(), 17, 0, 0);
		// The popup closes itself after 800 ms if still showing; popWindow always refers to the
		// latest one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
			}
		}, 800L);
	}
}
