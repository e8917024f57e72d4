/*
 * Builds the header of the life page: a fixed four-entry category grid, three banners and five
 * content sections. The constructor inflates header_new_life into this layout and looks up its
 * children once. setData is called with each home-page JSON. It rebuilds the grid, feeds the
 * banners, and shows or hides each section depending on whether its array is present and
 * non-empty. Each section is a NewLifeHeaderItem, and a code from 1 to 5 tells it what kind of
 * section it is.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zc.hsxy.R;
import com.zc.hsxy.adapter.HeaderTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的生活页面HeaderView
 */

public class NewLifeHeader extends LinearLayout {

    private Context mContext;
    private BannerView mBanner1;
    private BannerView mBanner2;
    private BannerView mBanner3;
    private NewLifeHeaderItem mGroupBuyItem;
    private NewLifeHeaderItem mShopRecommendItem;
    private NewLifeHeaderItem mSingleRecommendItem;
    private NewLifeHeaderItem mGoodSelectionItem;
    private NewLifeHeaderItem mPeripheralShopItem;
    private RecyclerView mRvType;

    public NewLifeHeader(Context context) {
        super(context);
        this.mContext = context;
        // Attaching to this makes the inflated children this layout's own, so initView finds them
        // through the returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.header_new_life, this);
        initView(view);
    }

    /**
     * 对外提供的初始化接口
     *
     * @param jsonObject
     */
    public void setData(JSONObject jsonObject) {
        // Can be called on every refresh; each call applies the new JSON rather than merging it
        // with earlier data.
        initData(jsonObject);
    }

    //初始化View
    private void initView(View view) {
        mBanner1 = (BannerView) view.findViewById(R.id.banner1);
        mBanner2 = (BannerView) view.findViewById(R.id.banner2);
        mBanner3 = (BannerView) view.findViewById(R.id.banner3);
        mRvType = (RecyclerView) view.findViewById(R.id.rv_header_type);

        mGroupBuyItem = (NewLifeHeaderItem) view.findViewById(R.id.header_group_buy);
        mShopRecommendItem = (NewLifeHeaderItem) view.findViewById(R.id.header_shop_recommend);
        mSingleRecommendItem = (NewLifeHeaderItem) view.findViewById(R.id.header_single_recommend);
        mGoodSelectionItem = (NewLifeHeaderItem) view.findViewById(R.id.header_good_selection);
        mPeripheralShopItem = (NewLifeHeaderItem) view.findViewById(R.id.header_peripheral_shop);
    }

    //初始化数据
    private void initData(JSONObject jsonObject) {
        try {
            initRv();

            // All three banners share the goodsType array and type 3; only the banner key differs
            // (banner, banner1, banner2).
            mBanner1.setData(jsonObject.optJSONArray("banner"), jsonObject.optJSONArray("goodsType"));
            mBanner1.setType(3);

            mBanner2.setData(jsonObject.optJSONArray("banner1"), jsonObject.optJSONArray("goodsType"));
            mBanner2.setType(3);

            mBanner3.setData(jsonObject.optJSONArray("banner2"), jsonObject.optJSONArray("goodsType"));
            mBanner3.setType(3);

            // A section is shown only when its array exists and has entries; for example, an empty
            // groupBuying array hides the group-buy section. A later call with data brings it
            // back, because NewLifeHeaderItem.setData sets it visible again.
            if (jsonObject.optJSONArray("groupBuying") != null && jsonObject.optJSONArray("groupBuying").length() > 0) {
                // The codes 1 to 5 passed here pick each section's title, column count and "more"
                // target inside NewLifeHeaderItem.
                mGroupBuyItem.setData(1, jsonObject.getJSONArray("groupBuying"));
            } else {
                mGroupBuyItem.setVisibility(GONE);
            }
            if (jsonObject.optJSONArray("HotShopList") != null && jsonObject.optJSONArray("HotShopList").length() > 0) {
                mShopRecommendItem.setData(2, jsonObject.getJSONArray("HotShopList"));
            } else {
                mShopRecommendItem.setVisibility(GONE);
            }
            if (jsonObject.optJSONArray("CustomGoodsList") != null && jsonObject.optJSONArray("CustomGoodsList").length() > 0) {
                mSingleRecommendItem.setData(3, jsonObject.getJSONArray("CustomGoodsList"));
            } else {
                mSingleRecommendItem.setVisibility(GONE);
            }
            if (jsonObject.optJSONArray("artGoodsList") != null && jsonObject.optJSONArray("artGoodsList").length() > 0) {
                mGoodSelectionItem.setData(4, jsonObject.getJSONArray("artGoodsList"));
            } else {
                mGoodSelectionItem.setVisibility(GONE);
            }
            if (jsonObject.optJSONArray("shopList") != null && jsonObject.optJSONArray("shopList").length() > 0) {
                mPeripheralShopItem.setData(5, jsonObject.getJSONArray("shopList"));
            } else {
                mPeripheralShopItem.setVisibility(GONE);
            }
        } catch (JSONException e) {
            // A JSONException skips the remaining steps of initData, so later sections keep their
            // earlier state.
            e.printStackTrace();
        }

    }

    //初始化RecyclerView
    private void initRv() {
        // Builds four entries with ids 1 to 4, each with a string and a drawable. The 4-column
        // grid fits them on one row. This runs on every setData and replaces the adapter each
        // time.
        List<HeaderTypeAdapter.TypeEntity> typeEntities = new ArrayList<>();
        HeaderTypeAdapter.TypeEntity entity1 = new HeaderTypeAdapter.TypeEntity(1, mContext.getString(R.string
                .takeout_order), R.drawable.diancan);
        HeaderTypeAdapter.TypeEntity entity2 = new HeaderTypeAdapter.TypeEntity(2, mContext.getString(R.string
                .group_buy), R.drawable.tuangou);
        HeaderTypeAdapter.TypeEntity entity3 = new HeaderTypeAdapter.TypeEntity(3, mContext.getString(R.string
                .student_entrepreneurship), R.drawable.wenchuang);
        HeaderTypeAdapter.TypeEntity entity4 = new HeaderTypeAdapter.TypeEntity(4, mContext.getString(R.string
                .all_shop), R.drawable.zhoubian);
        typeEntities.add(entity1);
        typeEntities.add(entity2);
        typeEntities.add(entity3);
        typeEntities.add(entity4);
        HeaderTypeAdapter adapter = new HeaderTypeAdapter(mContext, typeEntities);
        mRvType.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        mRvType.setAdapter(adapter);
    }
}
