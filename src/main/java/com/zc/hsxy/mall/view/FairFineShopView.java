/*
 * Shows a titled, horizontally scrolling row of featured shop tiles. initView inflates the layout,
 * hides the "more" label, sets the title and works out the tile size as a third of the screen
 * width minus 20dp. setImageItems removes every tile and rebuilds the row from the given array.
 * Each tile is sized, given margins, named, shaded according to the shop's business flag and given
 * a logo. Tapping a tile opens StorePersonActivity with that shop's id, read from the stored array
 * when the tap happens.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展会 精选商铺
 */
public class FairFineShopView extends FrameLayout {

    HorizontalScrollView mContainer_sl;
    LinearLayout mShopList_ll;
    private View mViewGroup;
    Context mContext;
    JSONArray mItems;
    /**
     * Set to (screen width − 20dp) / 3. On a 1080 px screen at density 3 that is (1080 − 60) / 3 =
     * 340.
     */
    int mItemSize;

    public FairFineShopView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public FairFineShopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FairFineShopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated without a parent and then added. It therefore takes this frame's
        // default layout params instead of the layout attributes on the XML root.
        mViewGroup = LayoutInflater.from(context).inflate(R.layout.fair_home_fine_shop_view, null);
        addView(mViewGroup);
        View topView = mViewGroup.findViewById(R.id.ll_title_view);
        TextView tvTitle = (TextView) topView.findViewById(R.id.tv_title);
        TextView tvMore = (TextView) topView.findViewById(R.id.tvMore);
        tvMore.setVisibility(GONE);
        tvTitle.setText(R.string.mall_fair_fine_shop_title);

        mContainer_sl = (HorizontalScrollView) mViewGroup.findViewById(R.id.fine_shop_scroll);
        mShopList_ll = (LinearLayout) mContainer_sl.findViewById(R.id.shop_list_ll);

        mItemSize = (int) (((getContext().getResources().getDisplayMetrics().widthPixels) -
                Utils.dipToPixels(getContext(), 20)) / 3f);
    }

    public void setImageItems(JSONArray items) {
        mItems = items;
        // Old tiles are removed first, so a null array leaves the row empty.
        mShopList_ll.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            View itemView = View.inflate(mContext, R.layout.fair_home_fine_shop_item, null);
            View hovr = itemView.findViewById(R.id.h_view_id);
            ImageView iv = (ImageView) itemView.findViewById(R.id.shop_iv);
            ImageView goodsImgShadow = (ImageView) itemView.findViewById(R.id.goods_img_shadow);

            // Each tile is a square with side mItemSize − 17dp. With 340 px at density 3 that is
            // 340 − 51 = 289.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemSize - Utils.dipToPixels(getContext(), 17), mItemSize - Utils.dipToPixels(getContext(), 17));
            // The first tile gets a 10dp left edge and the others get 5dp. Only the last tile gets
            // a 10dp right edge, so a single tile gets both.
            lp.leftMargin = Utils.dipToPixels(getContext(), i == 0 ? 10 : 5);
            lp.rightMargin = Utils.dipToPixels(getContext(), i == items.length() - 1 ? 10 : 0);
            lp.bottomMargin = Utils.dipToPixels(getContext(), 8);
            itemView.setLayoutParams(lp);

            LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams)iv.getLayoutParams();
            viewLayoutParams.topMargin = Utils.dipToPixels(getContext(), 7);
            viewLayoutParams.leftMargin = Utils.dipToPixels(getContext(), 10);
            viewLayoutParams.rightMargin = Utils.dipToPixels(getContext(), 10);
            // The logo height is the tile side minus a further 45dp, for example 289 − 135 = 154
            // px at density 3.
            viewLayoutParams.height = mItemSize - Utils.dipToPixels(getContext(), 17) - Utils.dipToPixels(getContext(), 45);
            iv.setLayoutParams(viewLayoutParams);

            // Every element must hold a "shopId" object, because its fields are read without a
            // null check.
            JSONObject shopJson = items.optJSONObject(i).optJSONObject("shopId");
            TextView shopName = (TextView) itemView.findViewById(R.id.shop_name);
            shopName.setText(shopJson.optString("name"));

            if (shopJson.has("isBusiness")) {
                // The flag is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException. Only 9 shows the shadow.
                switch (Integer.valueOf(shopJson.optString("isBusiness"))) {
                    case 7:
                        goodsImgShadow.setVisibility(View.GONE);
                        break;
                    case 8:
                        goodsImgShadow.setVisibility(View.GONE);
                        break;
                    case 9:
                        goodsImgShadow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        goodsImgShadow.setVisibility(View.GONE);
                        break;
                }
            }


            try {
                // A failure while loading the logo is only logged, and the tile is still added.
                ImageLoader.getInstance().displayImage(shopJson.optString("logo"), iv, ImageLoaderConfigs.displayImageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The index is captured so the listener can look the shop up in mItems when the tap
            // happens.
            final int finalI = i;
            // The tap is handled on the overlay view inside the tile, not on the tile root.
            hovr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject shopJson = mItems.optJSONObject(finalI).optJSONObject("shopId");
                    Intent storeDetailIntent = new Intent(mContext, StorePersonActivity.class);
                    storeDetailIntent.putExtra("shopId", shopJson.optString("id"));
                    mContext.startActivity(storeDetailIntent);
                }
            });
            mShopList_ll.addView(itemView);
        }
    }


}
