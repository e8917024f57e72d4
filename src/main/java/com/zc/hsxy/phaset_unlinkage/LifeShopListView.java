/*
 * Shows up to three shops from a JSON array in fixed slots, each with an image, a name and an
 * overlay, plus a "more" entry that opens the store category page. initView inflates the layout,
 * sizes the list row and binds all click listeners once. setData later stores the array in
 * mShopList and fills the slots. Slot clicks read mShopList when they happen, so they open shops
 * from the latest setData call, and a click before any data arrives does nothing.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeShopListView extends FrameLayout {

	Context mContext;
	/**
	 * The layout is attached to this view, so inflate returns this view itself; every slot view is
	 * looked up through it.
	 */
	ViewGroup mGroupView;

	public LifeShopListView(Context context) {
		super(context);
		initView(context);
	}

	public LifeShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context cont) {
		mContext = cont;
		mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_life_shoplist, this);

		// The row height comes from Utils.realUnlinkageShopListHeight, not from the layout. The
		// cast requires group_shoplist to sit inside a LinearLayout, otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) mGroupView.findViewById(R.id.group_shoplist).getLayoutParams();
		pm.height = Utils.realUnlinkageShopListHeight(mContext);
		mGroupView.findViewById(R.id.group_shoplist).setLayoutParams(pm);

		// Slot positions 0 to 2 match the order of the entries in the array passed to setData.
		mGroupView.findViewById(R.id.group_1).setOnClickListener(new OnShopClick(0));
		mGroupView.findViewById(R.id.group_2).setOnClickListener(new OnShopClick(1));
		mGroupView.findViewById(R.id.group_3).setOnClickListener(new OnShopClick(2));
		mGroupView.findViewById(R.id.group_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, StoreCategoryActivity.class));
			}
		});
	}

	/**
	 * Holds the last array given to setData. It is null until then, which OnShopClick checks
	 * before reading it.
	 */
	JSONArray mShopList;

	public void setData(JSONArray shopList) {
		this.mShopList = shopList;
		// The length decides how many slots look filled. With 1 entry, slots 2 and 3 are blanked
		// and both divider lines turn white. With 2 entries, only slot 3 is blanked and only
		// line_a is coloured. Any other length, including 0 or more than 3, shows all three slots.
		// Hidden slots have their names cleared so text from an earlier call does not linger.
		switch (mShopList.length()) {
		case 1:
			mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.white));
			mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.white));
			mGroupView.findViewById(R.id.img2).setVisibility(View.INVISIBLE);
			((TextView) mGroupView.findViewById(R.id.tv_name2)).setText("");
			mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
			((TextView) mGroupView.findViewById(R.id.tv_name3)).setText("");
			break;
		case 2:
			mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.store_detail));
			mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.white));
			mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
			mGroupView.findViewById(R.id.img3).setVisibility(View.INVISIBLE);
			((TextView) mGroupView.findViewById(R.id.tv_name3)).setText("");
			break;
		default:
			mGroupView.findViewById(R.id.line_a).setBackgroundColor(getResources().getColor(R.color.store_detail));
			mGroupView.findViewById(R.id.line_b).setBackgroundColor(getResources().getColor(R.color.store_detail));
			mGroupView.findViewById(R.id.img2).setVisibility(View.VISIBLE);
			mGroupView.findViewById(R.id.img3).setVisibility(View.VISIBLE);
			break;
		}
		// An entry without a "shop" object is skipped, and its slot keeps whatever an earlier call
		// put there.
		for (int i = 0; i < mShopList.length(); i++) {
			JSONObject obj = mShopList.optJSONObject(i);
			if (obj == null || !obj.has("shop")) {
				continue;
			}
			JSONObject shop = obj.optJSONObject("shop");
			if (shop == null) {
				continue;
			}
			switch (i) {
			case 0:

				ImageLoader.getInstance().displayImage(shop.optString("image"),
						(ImageView) mGroupView.findViewById(R.id.img1), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) mGroupView.findViewById(R.id.tv_name1)).setText(shop.optString("name"));

				// The overlay shows only when isBusiness equals 9. A missing key reads as 0
				// through optInt, which hides the overlay.
				if (shop.optInt("isBusiness") == 9) {
					mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.VISIBLE);
				} else {
					mGroupView.findViewById(R.id.goods_img_shadow_img1).setVisibility(View.GONE);
				}
				break;
			case 1:

				ImageLoader.getInstance().displayImage(shop.optString("image"),
						(ImageView) mGroupView.findViewById(R.id.img2), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) mGroupView.findViewById(R.id.tv_name2)).setText(shop.optString("name"));

				if (shop.optInt("isBusiness") == 9) {
					mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.VISIBLE);
				} else {
					mGroupView.findViewById(R.id.goods_img_shadow_img2).setVisibility(View.GONE);
				}
				break;
			case 2:

				ImageLoader.getInstance().displayImage(shop.optString("image"),
						(ImageView) mGroupView.findViewById(R.id.img3), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) mGroupView.findViewById(R.id.tv_name3)).setText(shop.optString("name"));

				if (shop.optInt("isBusiness") == 9) {
					mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.VISIBLE);
				} else {
					mGroupView.findViewById(R.id.goods_img_shadow_img3).setVisibility(View.GONE);
				}
				break;
			}
			// Stops after index 2, so with five entries only the first three are read.
			if (i == 2) {
				break;
			}
		}
	}

	/**
	 * Opens the store page for the shop at this listener's fixed slot position.
	 */
	class OnShopClick implements OnClickListener {
		int position = 0;

		public OnShopClick(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			if (mShopList == null || mShopList.length() == 0) {
				return;
			}
			// A position past the end of the array gives null here, so the click is ignored. For
			// example, position 2 with a two-entry array does nothing.
			JSONObject obj = mShopList.optJSONObject(position);
			if (obj == null) {
				return;
			}
			JSONObject shop = obj.optJSONObject("shop");
			if (shop == null) {
				return;
			}
			Intent intent = new Intent(mContext, StorePersonActivity.class);
			// The shop id is passed as the string extra "shopId" to StorePersonActivity.
			intent.putExtra("shopId", shop.optString("id"));
			mContext.startActivity(intent);

		}
	}

}
