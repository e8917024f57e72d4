/*
 * Header for the takeaway page that inflates takeaway_headerview into this FrameLayout and holds
 * four sections: a banner, a quick-entry module grid, a hot shop list and a custom goods list.
 * initView hides every section except the banner. Each setter then shows its section when given a
 * non-empty JSONArray and hides it for null or empty input. setHotShopViewTopViewVisible and
 * setCustomGoodsViewTopViewVisible toggle the head rows of two sections separately from their
 * data.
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

public class TakeawayHeaderView extends FrameLayout {
    Context mContext;
    ViewGroup mGroupView;

    BannerView mBannerView;
    LifeCustomView mCustomGoodsView;
    LifeNewHotShopView mHotShopView;
    TakeawayModuleView mTakeawayModuleView;

    public TakeawayHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TakeawayHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context mContext) {
        this.mContext = mContext;
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext,
                R.layout.takeaway_headerview, this);
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(3);
        // The cast requires the banner's parent in the layout to be a LinearLayout; the same
        // params object is set back unchanged.
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        mBannerView.setLayoutParams(layoutParams);

        mTakeawayModuleView = (TakeawayModuleView) mGroupView.findViewById(R.id.takeawayModuleView);
        // The module, hot shop and custom goods sections start hidden until their setters receive
        // data, while the banner keeps the visibility the layout gives it.
        Utils.setViewStatus(mTakeawayModuleView, View.GONE);
        mHotShopView = (LifeNewHotShopView) mGroupView.findViewById(R.id.lifeShopGuideView);
        Utils.setViewStatus(mHotShopView, View.GONE);

        mCustomGoodsView = (LifeCustomView) mGroupView.findViewById(R.id.customGoodsView);
        mCustomGoodsView.setType(LifeCustomView.LifeCustomViewType.takeaway);
        Utils.setViewStatus(mCustomGoodsView, View.GONE);
    }

    /**
     * 设置热门店铺的topView是否显示
     */
    public void setHotShopViewTopViewVisible(boolean isShow){
        mHotShopView.setHeadViewStatus(isShow);
    }
    /**
     * 设置自定义商品的topView是否显示
     */
    public void setCustomGoodsViewTopViewVisible(boolean isShow){
        mCustomGoodsView.setHeadViewStatus(isShow);
    }

    /**
     * Fills mTakeawayModuleView: a null or empty array hides it, otherwise it is shown and given
     * the whole array.
     */
    public void setHotShopType(JSONArray Array) {
        if (mTakeawayModuleView == null) {
            return;
        }
        if (Array == null || Array.length() == 0) {
            Utils.setViewStatus(mTakeawayModuleView, View.GONE);
        } else {
            Utils.setViewStatus(mTakeawayModuleView, View.VISIBLE);
            mTakeawayModuleView.setData(Array);
        }
    }

    public void setBannerList(JSONArray bannerArr,JSONArray merchantArray){
        if(mBannerView != null){
            // The banner receives both arrays even when bannerArr is empty, and only then is its
            // visibility decided from bannerArr alone; merchantArray never affects visibility.
            mBannerView.setData(bannerArr,merchantArray);
            if(bannerArr == null || bannerArr.length() == 0){
                Utils.setViewStatus(mBannerView, View.GONE);
            }else{
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }
    

    public void setHotShopList(JSONArray Array) {
        if (mHotShopView == null) {
            return;
        }
        if (Array == null || Array.length() == 0) {
            Utils.setViewStatus(mHotShopView, View.GONE);
        } else {
            Utils.setViewStatus(mHotShopView, View.VISIBLE);
            mHotShopView.setData(Array);
        }
    }

    /**
     * showType is passed to LifeCustomView.setDataList together with the array, while visibility
     * depends only on mArr.
     */
    public void setCustomGoodsView(JSONArray mArr, String showType) {
        if (mArr == null || mArr.length() == 0) {
            Utils.setViewStatus(mCustomGoodsView, View.GONE);
        } else {
            Utils.setViewStatus(mCustomGoodsView, View.VISIBLE);
            mCustomGoodsView.setDataList(mArr,showType);
        }
    }
}
