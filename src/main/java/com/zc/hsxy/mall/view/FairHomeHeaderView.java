/*
 * Builds the fair home header from four sections: a banner, a three-slot module, the featured shop
 * strip and a custom cultural list. initView inflates the layout into this frame, finds each
 * section and hides all of them except the banner. Each setter hides its section when given null
 * or an empty array, and shows it otherwise. The banner and shop setters pass the data on even
 * when it is empty. The module and cultural setters return before passing empty data, so those
 * sections keep their old content while hidden.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;

/**
 * 展会头部 轮播图+ 文创模块 + 精选商铺 + 文产基地
 */
public class FairHomeHeaderView extends FrameLayout {
    Context mContext;
    BannerView mBannerView;
    LifeCulturalCreativeModuleView mCulturalCreativeModuleView;
    FairFineShopView mFineShopView;
    LifeCustomView mCulturalView;
    ViewGroup mCulturalCreativeView;
    ViewGroup mGroupView;

    public FairHomeHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FairHomeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this frame as the root, the layout is attached to it and the call returns the frame
        // itself.
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.activity_fair_home_header_view, this);
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(3);

        // The cast requires the banner's parent in the layout to be a LinearLayout. The same
        // params are then applied back unchanged.
        LinearLayout.LayoutParams bannerLayoutParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        mBannerView.setLayoutParams(bannerLayoutParams);

        mCulturalCreativeView = (ViewGroup) mGroupView.findViewById(R.id.ll_cultural_creative);
        mCulturalCreativeModuleView = (LifeCulturalCreativeModuleView) mGroupView.findViewById(R.id.lifeCulturalCreativeModuleView);
        Utils.setViewStatus(mCulturalCreativeModuleView, GONE);

        mFineShopView = (FairFineShopView) mGroupView.findViewById(R.id.fine_shop_view);
        Utils.setViewStatus(mFineShopView, GONE);
        mCulturalView = (LifeCustomView) mGroupView.findViewById(R.id.customCulturanView);
        mCulturalView.setType(LifeCustomView.LifeCustomViewType.cultural);
        Utils.setViewStatus(mCulturalView, GONE);
    }

    public void setBannerList(JSONArray bannerList, JSONArray types) {
        if (mBannerView != null) {
            // The data is passed on before visibility is decided, so the banner also receives null
            // or empty input.
            mBannerView.setData(bannerList, types);
            if (bannerList == null || bannerList.length() == 0) {
                Utils.setViewStatus(mBannerView, GONE);
            } else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }


    /**
     * This overload does not set the module's extra types. A tap on a type-0 module reads them, so
     * they must have been set earlier through the two-argument form.
     */
    public void setModuleViewData(JSONArray moduleList) {
        // Returning here leaves the module's previous images and list in place while it is hidden.
        if (moduleList == null || moduleList.length() == 0) {
            Utils.setViewStatus(mCulturalCreativeModuleView, GONE);
            return;
        }
        Utils.setViewStatus(mCulturalCreativeModuleView, View.VISIBLE);
        mCulturalCreativeModuleView.setModuleList(moduleList);
    }

    public void setModuleViewData(JSONArray moduleList, JSONArray moreTypes) {
        if (moduleList == null || moduleList.length() == 0) {
            Utils.setViewStatus(mCulturalCreativeModuleView, GONE);
            return;
        }
        Utils.setViewStatus(mCulturalCreativeModuleView, View.VISIBLE);
        mCulturalCreativeModuleView.setModuleList(moduleList);
        mCulturalCreativeModuleView.setMoreType(moreTypes);
    }

    public void setFineShopViewData(JSONArray shopList) {
        if (mFineShopView != null) {
            // The shop strip always receives the array, so empty input also clears its old tiles.
            mFineShopView.setImageItems(shopList);
            if (shopList == null || shopList.length() == 0) {
                Utils.setViewStatus(mFineShopView, GONE);
            } else {
                Utils.setViewStatus(mFineShopView, View.VISIBLE);
            }
        }
    }

    /**
     * 设置文产基地
     *
     * @param customList
     */
    public void setCulturalViewData(JSONArray customList) {
        // An empty list leaves the cultural view's earlier data untouched and only hides it.
        if (customList == null || customList.length() == 0) {
            Utils.setViewStatus(mCulturalView, GONE);
            return;
        }
        Utils.setViewStatus(mCulturalView, View.VISIBLE);
        mCulturalView.setDataList(customList);
    }


}
