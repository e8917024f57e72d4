/*
 * Stacks the header sections of the same-city page inside one inflated layout: banner, hot shops,
 * recommendations, group buying, second-hand market, module tiles, shop list, official picks and
 * custom goods. Construction hides every section except the banner. Each setter then shows its
 * section only when the data it gets is non-empty, and hands that data to the section's own view,
 * so a section stays hidden until its setter runs with content. The module section needs two
 * calls: setModuleViewTypeData stores the type list its tiles need before they respond to taps,
 * and setModuleViewData shows the tiles.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.widget.HSStreetLikeView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城 表头视图
 * 
 */
public class LifeHeaderView extends FrameLayout {

	Context mContext;
	/**
	 * Root returned by inflating the header layout into this view; every child lookup in initView
	 * goes through it.
	 */
	ViewGroup mGroupView;
	BannerView mBannerView;
	// 官方推荐
	HSStreetLikeView mHSStreetLikeView;

	// 热门商店
	private LifeHotShopView mHotShopView;
	// 热门建议
	private HSStreetEasybuyView mRecommendTypeView;
	// 便民团购
	private HSStreetEasybuyView mHsStreetEasybuyView;

	// 二手市场
	private HSStreetEasybuyView mHsStreetSecondHandView;

	// 同城模块
	LifeModuleView mLifeModuleView;

	// 商家列表
	private LifeShopListView mLifeShopListView;

	// 商家定制商品
	private HSStreetEasybuyView mCustomGoodsView;

	public LifeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LifeHeaderView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Shared by both constructors, so a view built from XML and one built in code end up with the
	 * same child references and the same hidden sections.
	 */
	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.unlinkage_life_headerview, this);
		mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
		mBannerView.setType(1);
		// The cast requires the banner's parent in the layout to be a LinearLayout; the layout's
		// own height is replaced by one computed by Utils from the context.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mBannerView.getLayoutParams();
		params.height = Utils.realUnlinkageLifeBannerHeight(context);
		mBannerView.setLayoutParams(params);
		mHotShopView = (LifeHotShopView) mGroupView.findViewById(R.id.lifeShopGuideView);
		// Every section below starts GONE, so a section whose setter is never called, or is called
		// with no data, takes no space.
		Utils.setViewStatus(mHotShopView, GONE);
		mRecommendTypeView = (HSStreetEasybuyView) mGroupView.findViewById(R.id.recommendTypeView);
		
		Utils.setViewStatus(mRecommendTypeView, View.GONE);
		mHsStreetEasybuyView = (HSStreetEasybuyView) mGroupView.findViewById(R.id.easyBuy);
		Utils.setViewStatus(mHsStreetEasybuyView, View.GONE);

		mHsStreetSecondHandView = (HSStreetEasybuyView) mGroupView.findViewById(R.id.second_hand);
		Utils.setViewStatus(mHsStreetSecondHandView, View.GONE);

		mLifeModuleView = (LifeModuleView) mGroupView.findViewById(R.id.module);
		Utils.setViewStatus(mLifeModuleView, View.GONE);

		mLifeShopListView = (LifeShopListView) mGroupView.findViewById(R.id.shoplist);
		Utils.setViewStatus(mLifeShopListView, View.GONE);
		// 官方推荐
		mHSStreetLikeView = (HSStreetLikeView) mGroupView.findViewById(R.id.view_goodslist);
		Utils.setViewStatus(mHSStreetLikeView, View.GONE);
		// 商家定制商品
		mCustomGoodsView = (HSStreetEasybuyView) mGroupView.findViewById(R.id.customGoodsView);
		Utils.setViewStatus(mCustomGoodsView, View.GONE);
	}

	/**
	 * 轮播图
	 * 
	 * @param swipeImgs
	 */
	public void setBannerList(JSONArray swipeImgs, JSONArray areaFlag) {
		// Data is handed over before the visibility check, so the banner also receives a null or
		// empty list and is then hidden.
		if (mBannerView != null) {
			mBannerView.setData(swipeImgs, areaFlag);
			if (swipeImgs == null || swipeImgs.length() == 0) {
				Utils.setViewStatus(mBannerView, View.GONE);
			} else {
				Utils.setViewStatus(mBannerView, View.VISIBLE);
			}
		}
	}

	/**
	 * 热门建议
	 * 
	 * @param recommend
	 */
	public void setRecommendType(JSONObject recommend, JSONArray areaFlag) {
		// Shown only when the object has a goods key holding a non-empty array; a null object, a
		// missing key, a non-array value or an empty array all hide the section. The whole object,
		// not just the goods array, is passed on.
		if (recommend != null && recommend.has("goods")) {
			JSONArray mListGoods = recommend.optJSONArray("goods");
			if (mListGoods == null || mListGoods.length() == 0) {
				Utils.setViewStatus(mRecommendTypeView, View.GONE);
				return;
			}
			Utils.setViewStatus(mRecommendTypeView, View.VISIBLE);
			mRecommendTypeView.initRecommendTypeAndMoreType("recommendType", recommend, areaFlag);
		} else {
			Utils.setViewStatus(mRecommendTypeView, View.GONE);
		}
	}

	/**
	 * 商家推荐商品
	 * 
	 * @param goods
	 * @param recommend
	 */
	public void setCustomGoodsView(JSONArray goods, String recommend) {
		if (goods == null || goods.length() == 0) {
			Utils.setViewStatus(mCustomGoodsView, View.GONE);
		} else {
			Utils.setViewStatus(mCustomGoodsView, View.VISIBLE);
			// A blank or null heading is swapped for a single space, so the custom goods view
			// always receives a non-empty string.
			if (Utils.isTextEmptyNull(recommend)) {
				recommend = " ";
			}
			mCustomGoodsView.initCustomGoods(goods, recommend);
		}
	}

	/**
	 * 便民团购
	 * 
	 * @param goods
	 */
	public void setGroupBuyingList(JSONArray goods) {
		if (goods == null || goods.length() == 0) {
			Utils.setViewStatus(mHsStreetEasybuyView, View.GONE);
		} else {
			Utils.setViewStatus(mHsStreetEasybuyView, View.VISIBLE);

			mHsStreetEasybuyView.initEasyBuyData("easybuy", goods);
		}
	}

	/***
	 * 二手市场
	 * 
	 * @param goods
	 */
	public void setSecondHandList(JSONArray goods) {
		if (goods == null || goods.length() == 0) {
			Utils.setViewStatus(mHsStreetSecondHandView, View.GONE);
		} else {
			Utils.setViewStatus(mHsStreetSecondHandView, View.VISIBLE);
			mHsStreetSecondHandView.initSecondaryMarketData("secondaryMarket", goods);
		}
	}

	/***
	 * 商家列表
	 * 
	 * @param shopList
	 */
	public void setLifeShopList(JSONArray shopList) {
		// Returns early when the layout has no shop list view, so the call does nothing.
		if (mLifeShopListView == null) {
			return;
		}
		if (shopList == null || shopList.length() == 0) {
			Utils.setViewStatus(mLifeShopListView, View.GONE);
		} else {
			Utils.setViewStatus(mLifeShopListView, View.VISIBLE);
			mLifeShopListView.setData(shopList);
		}
	}

	/**
	 * 同城模块 分类数据
	 * 
	 * @param module
	 */
	public void setModuleViewTypeData(JSONArray module) {
		// Only stores the type list on the module view and leaves its visibility unchanged; the
		// tiles ignore taps until this list is non-empty, so call it alongside setModuleViewData.
		if (mLifeModuleView != null) {
			mLifeModuleView.setGoodsTypeList(module);
		}
	}

	/**
	 * 同城模块
	 * 
	 * @param module
	 */
	public void setModuleViewData(JSONArray module) {
		// A null or empty list hides the tiles; otherwise the module view loads tile images from
		// entries 1 to 3 of the list.
		if (module == null || module.length() == 0) {
			Utils.setViewStatus(mLifeModuleView, View.GONE);
		} else {
			Utils.setViewStatus(mLifeModuleView, View.VISIBLE);
			mLifeModuleView.setModuleList(module);
		}
	}

	/***
	 * 官方推荐商品
	 * 
	 * @param goodslist
	 */
	public void setGoodsList(JSONArray goodslist) {
		if (goodslist == null || goodslist.length() == 0) {
			Utils.setViewStatus(mHSStreetLikeView, View.GONE);
		} else {
			Utils.setViewStatus(mHSStreetLikeView, View.VISIBLE);
			mHSStreetLikeView.setGoodsList(goodslist);
		}
	}

	/**
	 * 热门商店
	 * 
	 * @param shopList
	 */
	public void setHotShopList(JSONArray shopList) {
		// Same null-view guard as the shop list; with data, the hot shop view rebuilds its shop
		// cards and page dots.
		if (mHotShopView == null) {
			return;
		}
		if (shopList == null || shopList.length() == 0) {
			Utils.setViewStatus(mHotShopView, View.GONE);
		} else {
			Utils.setViewStatus(mHotShopView, View.VISIBLE);
			mHotShopView.setData(shopList);
		}
	}

}
