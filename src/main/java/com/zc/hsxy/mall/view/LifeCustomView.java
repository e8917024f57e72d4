/*
 * Renders one titled section of a shopping home page: a header row with a title and a More link,
 * above a StaticGridView of product cards built from a JSONArray. The caller picks the section
 * with setType, which sets the title, the grid spacing and columns, and the More target. It then
 * supplies items with setDataList, and the anonymous adapter in initView reads the shared
 * mDataList and type to inflate one of three card layouts. Tapping a card goes through itemClick,
 * which opens a detail screen for that position. For takeaway cards the heights list caches one
 * measured title height per grid row, so every card in a row lines up, and it is cleared on each
 * new data set.
 */
package com.zc.hsxy.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.SharedPreferenceHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeCustomView extends LinearLayout {

    private ContentAdapter mContentAdapter;
    private View mViewGroup;
    private StaticGridView gridView;
    private Context mContext;
    private TextView moreTV;
    private TextView titleTV;

    /**
     * Null until setType runs. updateStatus, getView, itemClick and getItemGoodsIconHeight all
     * switch on it, and switching on a null enum throws NullPointerException, so setType must be
     * called before cards are drawn or clicked.
     */
    private LifeCustomViewType type;
    /**
     * Held by reference from setDataList. The adapter counts zero items while it is null.
     */
    private JSONArray mDataList;

    /**
     * Selects the card layout, title and click targets. The value stores matches no case in this
     * class's switches.
     */
    public static enum LifeCustomViewType {
        cultural,
        takeaway,
        easy,
        stores
    }

    public LifeCustomView(Context context) {
        super(context);
        initView(context);
    }

    public LifeCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Applies the section's fixed settings at once, which relies on initView having found the
     * header views; both constructors run initView first.
     */
    public void setType(LifeCustomViewType type) {
        this.type = type;
        updateStatus();
    }

    /**
     * Passing true hides the head view and false shows it; the title and More link are not
     * touched.
     */
    public void setHeadViewStatus(boolean status) {
        mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Each case installs its own More listener, so calling setType again replaces the previous
     * one. The spacing, column count and layout params set here are not reset when another type is
     * chosen later.
     */
    private void updateStatus() {
        switch (type) {
            case cultural:
                titleTV.setText(R.string.good_selection);
                mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.head_view).setVisibility(View.GONE);
                moreTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_more = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        // Passes whatever titleTV shows at click time, so a title given later
                        // through setDataList(jsonArray, title) is what the next screen receives.
                        intent_more.putExtra("title", titleTV.getText().toString());
                        intent_more.putExtra("showType", 2);
                        mContext.startActivity(intent_more);
                    }
                });
                break;
            case takeaway:
                titleTV.setText(R.string.single_recommendation);
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 3));
                moreTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent_more = new Intent(mContext, GoodsRecommendMoreActivity.class);
                        intent_more.putExtra("title", titleTV.getText().toString());
                        intent_more.putExtra("showType", 1);
                        mContext.startActivity(intent_more);
                    }
                });
                break;
            case easy:
                titleTV.setText(R.string.group_buy);
                // Replaces the grid's layout params with full width, 13 dp side margins and a 10
                // dp bottom margin, then fixes three columns.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(Utils.dipToPixels(mContext, 13), 0, Utils.dipToPixels(mContext, 13), Utils.dipToPixels(mContext, 10));
                gridView.setLayoutParams(layoutParams);
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(Utils.dipToPixels(mContext, 17));
                moreTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
                    }
                });
                break;
        }
    }

    /**
     * Inflates the section layout without a parent and adds it as this view's child, then looks up
     * the header views and the grid and attaches the adapter. Every field it sets is ready before
     * any public method can run.
     */
    private void initView(Context context) {
        mContext = context;
        mViewGroup = LayoutInflater.from(context).inflate(R.layout.life_custom_layout, null);
        addView(mViewGroup);
        titleTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tv_title);
        moreTV = (TextView) mViewGroup.findViewById(R.id.ll_title_view).findViewById(R.id.tvMore);
        gridView = (StaticGridView) mViewGroup.findViewById(R.id.grideview);
        mContentAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                // An empty or null array shows no cards.
                return null != mDataList ? mDataList.length() : 0;
            }

            @Override
            public Object getItem(int position) {
                return null != mDataList ? mDataList.optJSONObject(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // optJSONObject yields null for a non-object entry, and in that case the recycled
                // view is returned unchanged.
                JSONObject jsonObject = mDataList.optJSONObject(position);
                if (null == jsonObject) {
                    return view;
                }
                switch (type) {
                    case cultural:
                        CulturalViewHolder culturalViewHolder;
                        // View-holder reuse: a new card is inflated and its image sized once, and
                        // a recycled card reuses the holder stored in its tag.
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_cultural_creative, null);
                            culturalViewHolder = new CulturalViewHolder(view);
                            // The image height comes from getItemGoodsIconHeight, so it scales
                            // with the screen width rather than with the column width.
                            culturalViewHolder.goodsImg.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            view.setTag(culturalViewHolder);
                        } else {
                            culturalViewHolder = (CulturalViewHolder) view.getTag();
                        }
                        ImageLoader.getInstance().displayImage(jsonObject.optString("image"), culturalViewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        culturalViewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        // Uses price when that key exists and money otherwise, always with two
                        // decimals, so 12.5 shows as 12.50.
                        culturalViewHolder.goodsPrice.setText(jsonObject.has("price") ? new DecimalFormat("0.00").format(jsonObject.optDouble("price")) : new DecimalFormat("0.00").format(jsonObject.optDouble("money")));
                        // Code 9 shows the shadow overlay and codes 7 or 8 hide it. Any other
                        // code, or no shopStatus key, leaves the overlay as it was.
                        if (jsonObject.has("shopStatus")) {
                            int shopStatus = jsonObject.optInt("shopStatus");
                            switch (shopStatus) {
                                case 9:
                                    culturalViewHolder.goodsImgShadow.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    culturalViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                                case 7:
                                    culturalViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                            }
                        }

                        break;
                    case takeaway:
                        TaskawayViewHolder takeawayViewHolder;
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_custom_takeaway, null);
                            takeawayViewHolder = new TaskawayViewHolder(view);
                            view.findViewById(R.id.container_img).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            view.setTag(takeawayViewHolder);
                            // The two-line truncation is registered only when a card is inflated,
                            // so it runs once per new card view.
                            takeawayViewHolder.update();
                        } else {
                            takeawayViewHolder = (TaskawayViewHolder) view.getTag();
                        }

                        // A missing or empty image field falls back to the bundled preview picture
                        // instead of calling the image loader.
                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), takeawayViewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            takeawayViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.previewpic));
                        }
                        // Measure the longest title of each row so all items in a row share one title height
                        if (heights.size() == 0) {
                            TextView itemTV = takeawayViewHolder.goodsName;
                            // Borrows this card's title view as a measuring tool, set to the
                            // column width so the text wraps as it will in the grid.
                            itemTV.setWidth(gridView.getColumnWidth());
                            // The row count rounds up. For example, 5 items in 2 columns give
                            // ceil(2.5) = 3 rows, and the inner loop's bound stops row 3 after
                            // item index 4.
                            int heightCount = (int) Math.ceil((float) getCount() / gridView.getNumColumns());
                            for (int i = 0; i < heightCount; i++) {
                                TextView mItemView = itemTV;
                                // Picks the title with the most characters in the row, which
                                // stands in for the tallest wrapped text.
                                String maxLength = "";
                                for (int j = 0; j < gridView.getNumColumns() && j + i * gridView.getNumColumns() < getCount(); j++) {
                                    JSONObject jsonObject1 = mDataList.optJSONObject(i * gridView.getNumColumns() + j);
                                    String title = jsonObject1.optString("goodName");
                                    if (title.length() > maxLength.length()) {
                                        maxLength = title;
                                    }
                                }
                                // Both specs are UNSPECIFIED, so the measured height follows the
                                // wrapped text at the width set above.
                                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                                mItemView.setText(maxLength);
                                mItemView.measure(widthMeasureSpec, heightMeasureSpec);
                                int measureHeight = mItemView.getMeasuredHeight() > 0 ? mItemView.getMeasuredHeight() : 0;
                                // Overwrites an existing row entry or appends a new one. Since
                                // heights starts empty here, rows are appended in order 0, 1, 2.
                                if (heights.size() > i) {
                                    heights.set(i, measureHeight);
                                } else {
                                    heights.add(measureHeight);
                                }
                            }
                        }
                        // Heights are applied only once the grid has a laid-out height; before
                        // that the title keeps its natural size. A position maps to its row by
                        // integer division, so position 3 in 2 columns uses heights[1].
                        if (gridView.getHeight() != 0) {
                            takeawayViewHolder.goodsName.setHeight(heights.get(position / gridView.getNumColumns()));
                        }

                        // Sets the real title after measuring, because the measuring pass left a
                        // row's longest title in this same view.
                        takeawayViewHolder.goodsName.setText(jsonObject.optString("goodName"));
                        // Formats through the deals Utils helper rather than the two-decimal
                        // DecimalFormat used for cultural cards.
                        takeawayViewHolder.goodsPrice.setText(com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, jsonObject.optDouble("price")) + "");
                        takeawayViewHolder.goodsNum.setText(String.format(mContext.getString(R.string.life_salesnums), jsonObject.optString("sales")));
                        if (jsonObject.has("shopStatus")) {
                            int shopStatus = jsonObject.optInt("shopStatus");
                            switch (shopStatus) {
                                case 9:
                                    takeawayViewHolder.goodsImgShadow.setVisibility(View.VISIBLE);
                                    break;
                                case 8:
                                    takeawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                                case 7:
                                    takeawayViewHolder.goodsImgShadow.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        break;
                    case easy:
                        EasyViewHolder easyViewHolder;
                        if (view == null) {
                            view = View.inflate(mContext, R.layout.item_custom_new_easybuying, null);
                            easyViewHolder = new EasyViewHolder(view);
                            view.findViewById(R.id.container_img).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getItemGoodsIconHeight()));
                            view.setTag(easyViewHolder);
                        } else {
                            easyViewHolder = (EasyViewHolder) view.getTag();
                        }

                        if (jsonObject.has("image") && jsonObject.optString("image").length() > 0) {
                            ImageLoader.getInstance().displayImage(jsonObject.optString("image"), easyViewHolder.goodsImg, ImageLoaderConfigs.displayImageOptionsRoundCenter10);
                        } else {
                            easyViewHolder.goodsImg.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.previewpic));
                        }
                        // Group-buy items use different keys from goods: name, minPrice and
                        // buyingNumber.
                        easyViewHolder.goodsName.setText(jsonObject.optString("name"));
                        easyViewHolder.goodsPrice.setText(com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, jsonObject.optDouble("minPrice")) + "");
                        easyViewHolder.goodsNum.setText(String.format(mContext.getString(R.string.life_buynums), jsonObject.optString("buyingNumber")));
                        break;
                }
                // A new listener is set on every bind, so a recycled card opens the item it now
                // shows.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(position);
                    }
                });
                return view;
            }
        };
        gridView.setAdapter(mContentAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * mContext is cast to Activity to start each screen for a result, with the same request code
     * in every case. The view must therefore be created with an Activity context, or the cast
     * throws ClassCastException.
     */
    private void itemClick(int position) {
        // Taps are ignored while there is no data.
        if (null == mDataList || !(mDataList.length() > 0)) return;
        switch (type) {
            case cultural:
                Intent culturalIntent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                // getItem returns the JSONObject at that position, and its goodId travels under
                // the extra key shopId.
                culturalIntent.putExtra("shopId", ((JSONObject) (gridView.getAdapter().getItem(position))).optString("goodId"));
                // Also passes the cart count read from shared preferences.
                culturalIntent.putExtra("count", SharedPreferenceHandler.getShopcarNum(mContext));
                culturalIntent.putExtra("advertId", ((JSONObject) (gridView.getAdapter().getItem(position))).optLong("advertId"));
                ((Activity) mContext).startActivityForResult(culturalIntent, 121);
                break;
            case takeaway:
                Intent taskawayIntent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                taskawayIntent.putExtra("shopId", ((JSONObject) (gridView.getAdapter().getItem(position))).optString("goodId"));
                // The value of this extra is the literal string advertType.
                taskawayIntent.putExtra("advertType", "advertType");
                taskawayIntent.putExtra("advertId", ((JSONObject) (gridView.getAdapter().getItem(position))).optLong("advertId"));
                ((Activity) mContext).startActivityForResult(taskawayIntent, 121);
                break;
            case easy:
                Intent easyIntent = new Intent(mContext, GroupBuyDetailActivity.class);
                // Group-buy items are identified by a numeric id rather than by goodId.
                easyIntent.putExtra("id", ((JSONObject) (gridView.getAdapter().getItem(position))).optLong("id"));
                ((Activity) mContext).startActivityForResult(easyIntent, 121);
                break;
        }
    }

    /**
     * Derives the card image height in pixels from the screen width for the current type. For
     * stores no case matches and the result is 0.
     */
    private int getItemGoodsIconHeight() {
        double value = 0.0f;
        switch (type) {
            case cultural:
                // Example at a width of 1080 px, taking 57 dp as 171 px: (1080 - 171) * 0.5 * 95 /
                // 159 = 271.56, truncated to 271.
                value = (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 57)) * 0.5 * 95 / 159;
                break;
            case takeaway:
                // Uses the same half-width basis with 55 dp. At 1080 px, taking 55 dp as 165 px:
                // 915 * 0.5 * 162 / 320 = 231.6, giving 231.
                value = (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 55)) * 0.5 * 162 / 320;
                break;
            case easy:
                // Divides the screen width by 3 as integers, then subtracts 20 dp. Example: 1080 /
                // 3 - 60 = 300, and 300 * 0.75 * 42 / 52 = 181.7, giving 181.
                int width = (mContext.getResources().getDisplayMetrics().widthPixels / 3) - Utils.dipToPixels(mContext, 20);
                value = width * 0.75 * 42 / 52;
                break;
        }
        return (int) value;
    }

    /**
     * Holds one title height per grid row for takeaway cards. getView fills it lazily, and
     * setDataList empties it so a new data set is measured again.
     */
    List<Integer> heights = new ArrayList<>(0);

    /**
     * Keeps the caller's array by reference. heights is cleared so rows are measured again.
     */
    public void setDataList(JSONArray jsonArray) {
        this.mDataList = jsonArray;
        heights.clear();
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Same as setDataList(jsonArray), but also replaces the title when one is given; a null or
     * empty title keeps the current one.
     */
    public void setDataList(JSONArray jsonArray, String title) {
        this.mDataList = jsonArray;
        heights.clear();
        if (!TextUtils.isEmpty(title)) titleTV.setText(title);
        mContentAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the takeaway card's child views so rebinding avoids repeated lookups.
     */
    class TaskawayViewHolder {
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsNum;
        public TextView goodsPrice;
        public ImageView goodsImgShadow;
        public View goodsMask;

        public TaskawayViewHolder(View view) {
            goodsImg = (ImageView) view.findViewById(R.id.goodsImg);
            goodsName = (TextView) view.findViewById(R.id.goodsTitle);
            goodsPrice = (TextView) view.findViewById(R.id.goodsPrice);
            goodsNum = (TextView) view.findViewById(R.id.buyerNums);
            goodsImgShadow = (ImageView) view.findViewById(R.id.goods_img_shadow);
            goodsMask = view.findViewById(R.id.goods_mask);
        }

        /**
         * After a layout pass, cuts a title longer than two lines down to two lines. getLineEnd(1)
         * is the offset just past line two, so for an end of 20 the first 19 characters are kept
         * and "..." is appended. The listener removes itself first, so it runs only once.
         */
        public void update() {
            goodsName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    goodsName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (goodsName.getLineCount() > 2) {
                        int offset = goodsName.getLayout().getLineEnd(1);
                        CharSequence cs = goodsName.getText().subSequence(0, offset - 1) + "...";
                        goodsName.setText(cs);
                    }
                }
            });
        }
    }

    class EasyViewHolder {
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsNum;
        public TextView goodsPrice;

        public EasyViewHolder(View view) {
            goodsImg = (ImageView) view.findViewById(R.id.goodsImg);
            goodsName = (TextView) view.findViewById(R.id.goodsTitle);
            goodsPrice = (TextView) view.findViewById(R.id.goodsPrice);
            goodsNum = (TextView) view.findViewById(R.id.buyerNums);
        }
    }

    /**
     * Holds the cultural card's views, whose ids differ from those in the other two card layouts.
     */
    class CulturalViewHolder {
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        ImageView goodsImgShadow;

        public CulturalViewHolder(View view) {
            goodsImg = (ImageView) view.findViewById(R.id.goods_icon);
            goodsName = (TextView) view.findViewById(R.id.goods_name);
            goodsPrice = (TextView) view.findViewById(R.id.goods_rice);
            goodsImgShadow = (ImageView) view.findViewById(R.id.goods_img_shadow);
        }
    }
}
