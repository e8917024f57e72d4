/*
 * Feeds a RecyclerView from a JSONArray in which every row uses the one layout picked by the type
 * passed to the constructor. getItemViewType returns that type for all positions,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder hands the element at the
 * position to that holder's setup. Each holder fills its views from JSON fields read with opt
 * getters, sizes its image from the screen width, and shows or hides a close icon (and in most
 * holders a mask) from a numeric status. It also sets a row click that opens a detail or shop
 * screen for that row.
 */
package com.zc.hsxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifeHeaderAdapter extends RecyclerView.Adapter<LifeHeaderAdapter.BaseViewHolder> {
    /**
     * Row type codes. onCreateViewHolder maps each one to a layout and holder class, and any other
     * value reaches the default branch, which returns null.
     */
    public static final int TYPE_GROUP_BUY = 1;
    public static final int TYPE_SHOP_RECOMMENDATION = 2;
    public static final int TYPE_SINGLE_RECOMMENDATION = 3;
    public static final int TYPE_GOOD_SELECTION = 4;
    public static final int TYPE_PERIPHERAL_SHOP = 5;
    /**
     * The one view type reported for every position.
     */
    private int mType;
    private Context mContext;
    /**
     * Source rows. A null array is reported as zero items by getItemCount.
     */
    private JSONArray mJsonArray;

    public LifeHeaderAdapter(int mType, Context mContext, JSONArray jsonArray) {
        this.mType = mType;
        this.mContext = mContext;
        mJsonArray = jsonArray;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_SINGLE_RECOMMENDATION:
                return new SingleRecommendationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_single_recommend, parent, false));
            case TYPE_GOOD_SELECTION:
                return new GoodSelectionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_goods_selection, parent, false));
            case TYPE_GROUP_BUY:
                return new GroupBuyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_group_buy, parent, false));
            case TYPE_SHOP_RECOMMENDATION:
                return new ShopRecommendationHolder(LayoutInflater.from(mContext).inflate(R.layout.item_header_shop_recommend, parent, false));
            case TYPE_PERIPHERAL_SHOP:
                return new PeripheralShopHolder(LayoutInflater.from(mContext).inflate(R.layout.item_peripheral_shop, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            // getJSONObject throws when the element is not a JSONObject. The exception is only
            // logged, so a recycled holder keeps whatever the previous row bound into it.
            JSONObject jsonObject = mJsonArray.getJSONObject(position);
            holder.setup(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null array, so an adapter built with null shows an empty list instead
        // of failing.
        return mJsonArray == null ? 0 : mJsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same value for every position, so RecyclerView creates and recycles only one
        // holder kind per adapter.
        return mType;
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on each bind with that row's element. Holders are reused across rows, so a view
         * keeps whatever an earlier setup left unless this call sets it again.
         */
        abstract void setup(JSONObject jsonObject);
    }

    static class GroupBuyHolder extends BaseViewHolder {
        TextView mTvName;
        RoundedImageView mIvImg;
        TextView mTvPrice;
        TextView mTvBuyNum;
        FrameLayout mFlImg;
        ImageView mIvClose;
        View mVGoodsMask;

        GroupBuyHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mIvImg = (RoundedImageView) itemView.findViewById(R.id.iv_img);
            mFlImg = (FrameLayout) itemView.findViewById(R.id.fl_container);
            mTvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            mTvBuyNum = (TextView) itemView.findViewById(R.id.tv_buy_num);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {

            // optString and optDouble fall back to an empty string and NaN when a key is missing,
            // so a missing minPrice is shown as the text NaN.
            mTvName.setText(jsonObject.optString("name"));
            mTvPrice.setText(String.valueOf(jsonObject.optDouble("minPrice")));
            // buyingNumber is read as a string and substituted into the life_buynums format.
            mTvBuyNum.setText(String.format(mTvBuyNum.getContext().getString(R.string.life_buynums), jsonObject.optString("buyingNumber")));
            // The widthPixels / 3 step is integer division. For example, at 1080 px wide and with
            // dipToPixels returning 60, the width is 360 - 60 = 300. The next line then gives a
            // height of 300 * 0.75 * 0.8076923 ≈ 181.7, which is cast to 181.
            double mImgWith = (mIvImg.getContext().getResources().getDisplayMetrics().widthPixels) / 3 - Utils.dipToPixels(mIvImg.getContext(), 20);
            double imgHeight = mImgWith * (0.75) * (0.8076923076923077);
            // The frame and the image get the same computed height and full width, so the image
            // fills its container.
            mFlImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) imgHeight));
            mIvImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) imgHeight));
            // Status 7 or 8 hides the mask and close icon, and 9 shows them. A missing key or any
            // other value leaves both views as the recycled row had them.
            if (jsonObject.has("shopStatus")) {
                int value = jsonObject.optInt("shopStatus");
                switch (value) {
                    case 7:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }

            ImageLoader.getInstance().displayImage(jsonObject.optString("logo"), mIvImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);

            // The listener is replaced on every bind and captures this row's jsonObject, so a
            // click always uses the currently bound row's id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context is cast to Activity, so these rows must be inflated from
                    // an Activity context. The result comes back to that Activity with request
                    // code 0x79, and the id is sent as a long extra.
                    Intent intent = new Intent(mIvImg.getContext(), GroupBuyDetailActivity.class);
                    intent.putExtra("id", jsonObject.optLong("id"));
                    ((Activity) mIvImg.getContext()).startActivityForResult(intent, 0x79);
                }
            });


        }
    }

    static class ShopRecommendationHolder extends BaseViewHolder {
        TextView mTvShopName;
        RoundedImageView mIvShopLogo;
        ImageView mIvClose;
        View mVGoodsMask;

        ShopRecommendationHolder(View itemView) {
            super(itemView);
            mTvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            mIvShopLogo = (RoundedImageView) itemView.findViewById(R.id.iv_shop_logo);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            // optJSONObject returns null when shopId is absent or not an object, and the following
            // lines dereference the result directly.
            final JSONObject shop = jsonObject.optJSONObject("shopId");
            mTvShopName.setText(shop.optString("name"));
            ImageLoader.getInstance().displayImage(shop.optString("logo"), mIvShopLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            // The logo is a square a quarter of the screen wide minus 15dp. For example, 1080 / 4
            // = 270, and with dipToPixels returning 45 the side is 225 px.
            double h = (mIvShopLogo.getContext().getResources().getDisplayMetrics().widthPixels) / 4 - Utils.dipToPixels(mIvShopLogo.getContext(), 15);
            mIvShopLogo.setLayoutParams(new LinearLayout.LayoutParams((int) h, (int) h));

            // isBusiness is read as a string and parsed with Integer.valueOf, which throws
            // NumberFormatException on non-numeric text. The parsed value then follows the same
            // 7/8/9 visibility rule as the group-buy row.
            if (shop.has("isBusiness")) {
                int value = Integer.valueOf(shop.optString("isBusiness"));
                switch (value) {
                    case 7:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This row opens the shop page with a plain startActivity, so, unlike the
                    // goods rows, it needs no Activity cast. The shop id is passed as a string.
                    Intent intent = new Intent(mTvShopName.getContext(), StorePersonActivity.class);
                    intent.putExtra("shopId", shop.optString("id"));
                    mTvShopName.getContext().startActivity(intent);
                }
            });
        }
    }

    static class GoodSelectionHolder extends BaseViewHolder {
        TextView mTvGoodsName;
        ImageView mIvGoodsLogo;
        TextView mTvGoodsPrice;
        ImageView mIvClose;
        View mVGoodsMask;

        GoodSelectionHolder(View itemView) {
            super(itemView);
            mIvGoodsLogo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            mTvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvGoodsName.setText(jsonObject.optString("goodName"));
            // Half the screen width minus 55dp. For example, (1080 - 165) * 0.5 = 457.5 when
            // dipToPixels returns 165, and the height is then 457.5 * 0.50625 ≈ 231.6, cast to
            // 231.
            double mImgWith = (mIvGoodsLogo.getContext().getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mIvGoodsLogo.getContext(), 55)) * 0.5;
            double imgHeight = mImgWith * (0.50625);
            mIvGoodsLogo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) imgHeight));
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10, true, 5);
            // A missing price is shown as NaN, because optDouble returns NaN for an absent key.
            mTvGoodsPrice.setText(String.valueOf(jsonObject.optDouble("price")));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mIvGoodsLogo.getContext(), StoreGoodsMoreDetailsActivity.class);
                    // The goods' goodId is put in the extra named shopId, the same key
                    // SingleRecommendationHolder uses. The target is started for result with
                    // request code 0x79.
                    intent.putExtra("shopId", jsonObject.optString("goodId"));
                    ((Activity) mIvGoodsLogo.getContext()).startActivityForResult(intent, 0x79);
                }
            });

            // The status rule is the same as for group-buy rows. It runs after the listener is
            // set, but neither step depends on the other.
            if (jsonObject.has("shopStatus")) {
                int value = jsonObject.optInt("shopStatus");
                switch (value) {
                    case 7:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 8:
                        mVGoodsMask.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mVGoodsMask.setVisibility(View.VISIBLE);
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    static class SingleRecommendationHolder extends BaseViewHolder {
        TextView mTvGoodsName;
        ImageView mIvGoodsLogo;
        TextView mTvGoodsPrice;
        TextView mTvBuyNum;
        ImageView mIvClose;
        View mVGoodsMask;

        SingleRecommendationHolder(View itemView) {
            super(itemView);
            mTvGoodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            mIvGoodsLogo = (ImageView) itemView.findViewById(R.id.iv_goods_logo);
            mTvGoodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            mTvBuyNum = (TextView) itemView.findViewById(R.id.tv_buy_num);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            mTvGoodsName.setText(jsonObject.optString("goodName"));
            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), mIvGoodsLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
            mTvGoodsPrice.setText(String.valueOf(jsonObject.optDouble("price")));
            // sales comes from optInt, which yields 0 when the key is missing, and is formatted
            // with sale_num_format.
            mTvBuyNum.setText(String.format(mTvBuyNum.getContext().getString(R.string.sale_num_format), jsonObject.optInt("sales")));

            // In this holder only the close icon follows the status: 7 or 8 hides it, and 9 shows
            // it. setup never changes the mask.
            if (jsonObject.has("shopStatus")) {
                int value = jsonObject.optInt("shopStatus");
                switch (value) {
                    case 7:
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 8:
                        mIvClose.setVisibility(View.GONE);
                        break;
                    case 9:
                        mIvClose.setVisibility(View.VISIBLE);
                        break;
                }
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mIvGoodsLogo.getContext(), StoreGoodsMoreDetailsActivity.class);
                    intent.putExtra("shopId", jsonObject.optString("goodId"));
                    ((Activity) mIvGoodsLogo.getContext()).startActivityForResult(intent, 0x79);
                }
            });
        }
    }

    static class PeripheralShopHolder extends BaseViewHolder {
        RoundedImageView mIvShopLogo;
        TextView mTvShopName;
        ImageView mIvClose;
        View mVGoodsMask;

        PeripheralShopHolder(View itemView) {
            super(itemView);
            mTvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            mIvShopLogo = (RoundedImageView) itemView.findViewById(R.id.iv_shop_logo);
            mIvClose = (ImageView) itemView.findViewById(R.id.iv_close);
            mVGoodsMask = itemView.findViewById(R.id.view_goods_mask);
        }

        @Override
        void setup(final JSONObject jsonObject) {
            try {
                // getJSONObject throws when shop is missing. The catch below then logs the error
                // and skips all binding, including the click listener, so the recycled row keeps
                // its earlier content.
                final JSONObject shop = jsonObject.getJSONObject("shop");
                mTvShopName.setText(shop.optString("name"));
                // Unlike ShopRecommendationHolder, the logo URL comes from the image key and the
                // logo keeps the size given by its layout.
                ImageLoader.getInstance().displayImage(shop.optString("image"), mIvShopLogo, ImageLoaderConfigs.displayImageOptionsRoundCenter10);

                if (shop.has("isBusiness")) {
                    int value = Integer.valueOf(shop.optString("isBusiness"));
                    switch (value) {
                        case 7:
                            mVGoodsMask.setVisibility(View.GONE);
                            mIvClose.setVisibility(View.GONE);
                            break;
                        case 8:
                            mVGoodsMask.setVisibility(View.GONE);
                            mIvClose.setVisibility(View.GONE);
                            break;
                        case 9:
                            mVGoodsMask.setVisibility(View.VISIBLE);
                            mIvClose.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shop page with the nested shop's id as a string extra named
                        // shopId.
                        Intent intent = new Intent(mIvShopLogo.getContext(), StorePersonActivity.class);
                        intent.putExtra("shopId", shop.optString("id"));
                        mIvShopLogo.getContext().startActivity(intent);

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
