/*
 * Shows a grid of goods from a JSON array, each cell with an image, a name and a price, and opens
 * a goods detail screen when a cell is tapped. setGoodsList stores the array in mGoodsList and
 * tells the adapter to refresh. The adapter and the click listener both read that same field by
 * position. Until a non-empty array arrives the grid has no cells.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetLikeView extends FrameLayout {

    Context mContext;
    StaticGridView mGridView;
    ContentAdapter mGridAdapter;
    /**
     * Elements lacking a "goods" object still count as cells; their view is returned unfilled, so
     * a recycled view keeps its earlier contents.
     */
    JSONArray mGoodsList;

    View mGroupView;

    public HSStreetLikeView(Context context) {
        super(context);
        initView(context);
    }

    public HSStreetLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = ViewGroup.inflate(context, R.layout.group_newphase_hsstreet_like, null);
        addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Zero cells when there is no data, so getView never reads a null mGoodsList.
                if (mGoodsList != null && mGoodsList.length() > 0) {
                    return mGoodsList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_hsstreet_like, null);
                    // The image group's height is half of the screen width less 30 dp, set only
                    // when a cell is first inflated. On a 1080-pixel screen where 30 dp is 90
                    // pixels it is (1080 - 90) / 2 = 495.
                    convertView.findViewById(R.id.group_img).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 30)) / 2));
                }
                JSONObject item = mGoodsList.optJSONObject(position);
                if (null != item && item.has("goods")) {
                    JSONObject itemGoods = item.optJSONObject("goods");
                    // The price text uses "price" when that key exists, else "money", with two
                    // decimals, so 12.5 becomes ¥12.50.
                    if(null != itemGoods) {
                        ImageLoader.getInstance().displayImage(itemGoods.optString("image"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(itemGoods.optString("name"));
                        ((TextView) convertView.findViewById(R.id.tv_prices)).setText("¥" + (itemGoods.has("price") ? new DecimalFormat("0.00").format(itemGoods.optDouble("price")) : new DecimalFormat("0.00").format(itemGoods.optDouble("money"))));
                    }
                }
                return convertView;
            }


        };
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before any data arrives are ignored, as are taps on elements without a
                // "goods" object.
                if (null == mGoodsList || mGoodsList.length() == 0) {
                    return;
                }

                JSONObject json = mGoodsList.optJSONObject(position);
                if (json == null) {
                    return;
                }
                JSONObject jsonGoods = json.optJSONObject("goods");
                if (jsonGoods == null) {
                    return;
                }
                Intent intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                // The goods "id" is sent under the extra key "shopId".
                intent.putExtra("shopId", jsonGoods.optString("id"));
                mContext.startActivity(intent);

            }
        });
    }

    public void setGoodsList(JSONArray data) {
        // Null or empty input is ignored, so the previous list and its cells stay shown.
        if (null == data || data.length() == 0) {
            return;
        }
        mGoodsList = data;
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

}
