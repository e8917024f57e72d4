/*
 * Shows one product, fetched by the id in the shopId extra, and lets the user open its shop or add
 * it to the cart. onCreate wires the buttons and starts the goods query. taskFinished fills the
 * views from the first returned item and keeps that item in mGoods, which both buttons need before
 * they act. A successful add-to-cart takes the cart count from the response, stores it, broadcasts
 * it and redraws the title-bar badge.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情(extra shopId 为商品 id)：图片、名称、价格、销量库存、简介；进店铺、加入购物车，标题栏右侧去购物车
 */
public class StoreGoodsMoreDetailsActivity extends BaseActivity {

	/**
	 * First item of the goods query; it stays null until that query succeeds, so the shop and cart
	 * buttons do nothing before then.
	 */
	private JSONObject mGoods;
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) getApplication()).addActivityStore(this);
		setContentView(R.layout.store_goods_details);
		setTitleText(R.string.goods_detail_title);
		// Cart count passed in by the caller, so the badge is right before any request returns; 0
		// when the extra is absent.
		mCount = getIntent().getIntExtra("count", 0);
		findViewById(R.id.textview_right_text).setVisibility(View.VISIBLE);
		showCount();
		findViewById(R.id.goods_shop).setOnClickListener(v -> {
			if (mGoods != null) {
				startActivity(new Intent(this, StorePersonActivity.class).putExtra("shopId", mGoods.optString("shopId")));
			}
		});
		findViewById(R.id.goods_add_car).setOnClickListener(v -> {
			if (mGoods != null && isLogin()) {
				showDialogCustom(1001);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar,
						DataLoader.getInstance().setsaveShoppingCarTypeParams(1, "", "", mGoods.optString("price"),
								mGoods.optString("goodId"), false, ""), this);
			}
		});
		HashMap<String, Object> params = new HashMap<>();
		params.put("goodsId", getIntent().getStringExtra("shopId"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListGoods, params, this);
	}

	/**
	 * Opens the login screen when not logged in, then reads the login state again, so a caller
	 * just sent to log in gets false and the user has to tap again.
	 */
	private boolean isLogin() {
		if (!DataLoader.getInstance().isLogin()) {
			UIHelper.presentLoginActivity(this);
		}
		return DataLoader.getInstance().isLogin();
	}

	/**
	 * The count is appended in parentheses only when it is positive: 3 gives the cart label plus
	 * "(3)", while 0 gives the bare label.
	 */
	private void showCount() {
		((TextView) findViewById(R.id.textview_right_text)).setText(getString(R.string.store_shopping_car) + (mCount > 0 ? "(" + mCount + ")" : ""));
	}

	@Override
	public void onRightBtnClick(View view) {
		if (isLogin()) {
			startActivity(new Intent(this, StoreShoppingCarActivity.class));
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
		removeDialogCustom();
		// Error results show their message and stop here; the loading dialog was already removed
		// above for every outcome.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!(result instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) result;
		if (type == TaskType.TaskOrMethod_GoodsListGoods) {
			JSONArray items = json.optJSONArray("items");
			// Only the first item is used; a missing or empty items array leaves mGoods null and
			// shows the not-found toast.
			mGoods = items == null ? null : items.optJSONObject(0);
			if (mGoods == null) {
				Toast.makeText(this, R.string.goods_search_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// The views below are filled from mGoods; the price uses two decimals, so 12.5 shows
			// as 12.50 and a missing price as 0.00.
			ImageLoader.getInstance().displayImage(mGoods.optString("image"), (ImageView) findViewById(R.id.good_image), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.goods_name)).setText(mGoods.optString("goodName"));
			((TextView) findViewById(R.id.goods_price)).setText(getString(R.string.money_sigh) + new DecimalFormat("0.00").format(mGoods.optDouble("price", 0)));
			((TextView) findViewById(R.id.tv_stock)).setText(getString(R.string.goods_sales_inventory, mGoods.optInt("sales"), mGoods.optInt("inventory")));
			((TextView) findViewById(R.id.goods_detailed)).setText(mGoods.optString("intro"));
			((TextView) findViewById(R.id.goods_shop)).setText(getString(R.string.goods_shop_name, mGoods.optString("shopName")));
		} else if (type == TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar) {
			// Keeps the current count when the response has no count field.
			mCount = json.optInt("count", mCount);
			SharedPreferenceHandler.saveShopcarNum(this, mCount);
			NewPhaseMessageManager.getInstance().sendMessage(3, mCount);
			showCount();
			Toast.makeText(this, R.string.goods_add_car_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((PlatformApp) getApplication()).removeActivityStore(this);
	}
}
