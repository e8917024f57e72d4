/*
 * Shows a grid of shops from a JSON array, each cell with an image and a name, and opens a shop
 * screen when a cell is tapped. A separate "more" group opens the store category screen.
 * setShopList stores the array in mShopList and refreshes the adapter, and both the adapter and
 * the grid's click listener read that field by position. The grid stays empty until a non-empty
 * array is set.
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
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetShopListView extends FrameLayout {

    Context mContext;
    StaticGridView mGridView;
    ContentAdapter mGridAdapter;
    /**
     * Each element is read through its "shop" object; elements without one still take a cell.
     */
    JSONArray mShopList;
    JSONArray mGoodsTypeList;

    View mGroupView;

    public HSStreetShopListView(Context context) {
        super(context);
        initView(context);
    }

    public HSStreetShopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = ViewGroup.inflate(context, R.layout.group_newphase_hsstreet_shoplist, null);
        addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Returning zero while no list is set keeps getView from reading a null mShopList.
                if (mShopList != null && mShopList.length() > 0) {
                    return mShopList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Recycled cells are reused as they are, so an element without a "shop" object
                    // shows whatever the reused cell showed before.
                    convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_hsstreet_shoplist, null);
                }
                JSONObject item = mShopList.optJSONObject(position);
                if (null != item && item.has("shop")) {
                    JSONObject itemShop = item.optJSONObject("shop");
                    if(null != itemShop) {
                        ImageLoader.getInstance().displayImage(itemShop.optString("image"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(itemShop.optString("name"));
                    }
                }
                return convertView;
            }
        };
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until data arrives, and for elements whose "shop" object is
                // missing.
                if (null == mShopList || mShopList.length() == 0) {
                    return;
                }

                JSONObject json = mShopList.optJSONObject(position);
                if (json == null) {
                    return;
                }
                JSONObject jsonShop = json.optJSONObject("shop");
                if (jsonShop == null) {
                    return;
                }
                Intent intent = new Intent(mContext,StorePersonActivity.class);
                // The shop's "id" goes under "shopId"; optString still returns a string when the
                // key is absent, so the screen opens either way.
                intent.putExtra("shopId", jsonShop.optString("id"));

                mContext.startActivity(intent);

            }
        });
        mGroupView.findViewById(R.id.group_service_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry needs no data and opens StoreCategoryActivity with no extras.
                Intent intent = new Intent(mContext,StoreCategoryActivity.class);
                mContext.startActivity(intent);
            }
        });
    }
    public void setShopList(JSONArray data) {
        // Null or empty input is ignored, keeping the current list on screen.
        if (null == data || data.length() == 0) {
            return;
        }
        mShopList = data;
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

}
