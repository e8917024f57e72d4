/*
 * Shows a stores section: a header with a title and a More link to the hot store list, above a
 * horizontal scroll row of up to four store tiles built from a JSONArray. setData clears the row
 * and then adds, for each store, a spacer view followed by a ShopNewItemView sized to a quarter of
 * the remaining screen width. Each tile opens that store's page, reading the array kept in
 * mHotShopList at click time.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.MyHorizontalScrollView;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;

public class LifeNewHotShopView extends FrameLayout {

    private MyHorizontalScrollView myScrollView;
    private Context mContext;
    private ViewGroup mGroupView;
    private LinearLayout mContainer;
    private JSONArray mHotShopList;
    private int mShapPoint;

    public LifeNewHotShopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LifeNewHotShopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {

        // Inflates directly into this FrameLayout, so the returned mGroupView is this view itself
        // and the lookups search its inflated children.
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext,R.layout.unlinkage_life_new_shop_guide,this);
        myScrollView = (MyHorizontalScrollView) mGroupView.findViewById(R.id.myScrollView);
        mContainer = (LinearLayout) mGroupView.findViewById(R.id.scroll_container);

        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
            }
        });

        TextView titleTV = (TextView) mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
        titleTV.setText(R.string.stores);
    }

    /**
     * Passing true hides the head view and false shows it.
     */
    public void setHeadViewStatus(boolean status) {
        mGroupView.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Each entry must hold a shopId object, because optJSONObject returns null without one and the
     * calls that follow would then throw NullPointerException.
     */
    public void setData(final JSONArray mList1) {
        mHotShopList = mList1;
        mContainer.removeAllViews();
        // Tile width example at 1080 px, taking 107 dp as 321 px: (1080 - 321) / 4.0 = 189.75,
        // cast to 189.
        int widthPixels = (int) ((Utils.getScreenWidth(mContext) - Utils.dipPx(mContext, 107)) / 4.0);
        // Entries after the fourth are ignored, and an empty array leaves the row empty.
        for (int i = 0; i < (mList1.length() > 4 ? 4 : mList1.length()); i++) {
            final ShopNewItemView item = new ShopNewItemView(mContext);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(widthPixels, LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params1);

            View view = new View(mContext);
            // Adds a spacer 1 px tall, 13 dp wide before the first tile and 27 dp wide before each
            // later tile.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Utils.dipPx(mContext, i == 0 ? 13 : 27), 1);
            view.setLayoutParams(params2);

            mContainer.addView(view);

            // The image and the mask are both made square at the tile width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.mImgView.getLayoutParams();
            layoutParams.width = widthPixels;
            layoutParams.height = widthPixels;
            item.mImgView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.goods_mask.getLayoutParams();
            params.width = widthPixels;
            params.height = widthPixels;
            item.goods_mask.setLayoutParams(params);

            item.mTvView.setText(mList1.optJSONObject(i).optJSONObject("shopId").optString("name"));
            ImageLoader.getInstance().displayImage(mList1.optJSONObject(i).optJSONObject("shopId").optString("logo"),
                    item.mImgView, ImageLoaderConfigs.displayImageOptionsRoundCenter5);
            // A value of 9 shows the shadow and the mask, and 7 or 8 hide them; any other value
            // leaves them as inflated.
            int flag = mList1.optJSONObject(i).optJSONObject("shopId").optInt("isBusiness");
            switch (flag){
                case 9:
                    item.imgShadow.setVisibility(View.VISIBLE);
                    item.goods_mask.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    item.imgShadow.setVisibility(View.GONE);
                    item.goods_mask.setVisibility(View.GONE);
                    break;
                case 7:
                    item.imgShadow.setVisibility(View.GONE);
                    item.goods_mask.setVisibility(View.GONE);
                    break;
            }
            mContainer.addView(item);
            // Copied into a final local so the listener keeps this tile's index. setData rebuilds
            // all tiles, so the index matches the current mHotShopList.
            final int currentPosition = i;
            item.setOnclickListener(new ShopNewItemView.OnclickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, StorePersonActivity.class);
                    intent.putExtra("shopId", mHotShopList.optJSONObject(currentPosition).optJSONObject("shopId").optString("id"));
                    intent.putExtra("advertType", "advertType");
                    intent.putExtra("advertId", mHotShopList.optJSONObject(currentPosition).optLong("advertId"));
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
