/*
 * Renders one titled section of the life header: a non-scrolling grid of items from a JSON array
 * plus a "more" link. setData stores the section code and the array, then calls initData, which
 * sets the title, the column count and a new LifeHeaderAdapter. The "more" link opens a page
 * chosen by the same code. Codes 1, 2, 4 and 5 use three columns and code 3 uses two. Any other
 * code leaves the title and grid unset, and "more" then does nothing.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.adapter.LifeHeaderAdapter;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONArray;

/**
 * 新的生活页面HeaderItem
 */
public class NewLifeHeaderItem extends LinearLayout {
    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvMore;
    private RecyclerView mRvHead;
    private LifeHeaderAdapter mAdapter;
    /**
     * Section code from 1 to 5, set by setData and read again each time "more" is clicked.
     */
    private int mType;
    private JSONArray mJsonArray;

    /**
     * 对外提供初始化数据接口
     *
     * @param jsonArray
     */
    public void setData(int type, JSONArray jsonArray) {
        // Visibility is reset here because NewLifeHeader hides a section with GONE when its data
        // is empty; without this, a section hidden once would stay hidden after data returns.
        setVisibility(VISIBLE);
        mType = type;
        mJsonArray = jsonArray;
        initData();
    }

    public NewLifeHeaderItem(Context context) {
        super(context);
    }

    /**
     * Inflation from layout XML uses this constructor. It sets mContext and inflates
     * item_new_life_header into this view before the child lookups.
     */
    public NewLifeHeaderItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_life_header, this);
        initView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In the list header a section is measured against what is left of the list's height, which
        // would cut its grid to the rows that fit: measure it unbounded so every row shows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvMore = (TextView) view.findViewById(R.id.tv_more);
        mRvHead = (RecyclerView) view.findViewById(R.id.rv_head);
    }

    //初始化数据
    private void initData() {
        // Each call creates a new layout manager and adapter, so a repeated setData replaces the
        // grid rather than adding to it. For example, code 3 gives two columns, so six items fill
        // three rows.
        switch (mType) {
            case 1:
                mTvTitle.setText(R.string.group_buy);
                // Turning off vertical scrolling keeps the grid from scrolling inside the list;
                // together with onMeasure, the grid grows to show all its rows.
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(mType, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 2:
                mTvTitle.setText(R.string.shop_recommendation);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(mType, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 3:
                mTvTitle.setText(R.string.single_recommendation);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(mType, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 4:
                mTvTitle.setText(R.string.good_selection);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(mType, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
            case 5:
                mTvTitle.setText(R.string.peripheral_shop);
                mRvHead.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mAdapter = new LifeHeaderAdapter(mType, mContext, mJsonArray);
                mRvHead.setAdapter(mAdapter);
                break;
        }
        // The listener reads mType at click time, so it always follows the most recent setData.
        mTvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mType) {
                    case 1:
                        mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
                        break;
                    case 2:
                        mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
                        break;
                    case 3:
                        // Type 3 passes only a title extra; type 4 passes a title and showType 2;
                        // the other types pass no extras.
                        mContext.startActivity(new Intent(mContext, StoreCustomGoodsDetailActivity.class)
                                                       .putExtra("title", mContext.getString(R.string
                                                                                                     .single_recommendation)));
                        break;
                    case 4:
                        Intent intent = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent.putExtra("title", mContext.getString(R.string.good_selection));
                        intent.putExtra("showType", 2);
                        mContext.startActivity(intent);
                        break;
                    case 5:
                        mContext.startActivity(new Intent(mContext, StoreCategoryActivity.class));
                        break;
                }
            }
        });
    }
}
