/*
 * Lists hot shops grouped by category. The server's category list becomes a row of text tabs, and
 * the grid below shows the selected category's shops. onCreate requests the categories.
 * taskFinished builds one tab per category and chooses the first selection: the category matching
 * the "id" extra if one matches, otherwise the first. Every selection rebuilds mAllShopsList from
 * that category's "shop" array and refreshes the grid adapter. Grid taps open the shop's page; the
 * search and back views start search or finish the screen. The activity registers with PlatformApp
 * while it is alive.
 */
package com.zc.hsxy.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 存储 热点列表页面
*/

public class StoreHotListActivity extends BaseActivity {

    private GridView mGrideview;
    /**
     * Categories from the reply; each is read for "name", "id" and a "shop" array of shop objects.
     */
    private JSONArray mItemsArr;
    /**
     * Shops of the selected category; the grid adapter reads it directly. It stays null until the
     * reply is handled.
     */
    private ArrayList<JSONObject> mAllShopsList;
    private List<JSONObject> mClassifyList;
    private ArrayList<JSONObject> mItemsObjList;
    private ContentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PlatformApp) getApplication()).addActivityStore(this);
        // Clears the base activity's mMainLayout before this screen's own layout is inflated.
        mMainLayout.removeAllViews();
        setContentView(R.layout.store_hotlist_activity);
        initView();
        // Requests the hot categories with no parameters; the reply arrives in taskFinished.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetHotShopTypeList, null, StoreHotListActivity.this);
    }


    private void initView() {
        mGrideview = (GridView) findViewById(R.id.grideview);
        /**
         * 内容适配器
         */
        mAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Before the first reply the list is null, so the grid shows no cells.
                return mAllShopsList == null ? 0 : mAllShopsList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                GridHolder holder;
                // Standard holder pattern: a new cell caches its views in a GridHolder tag, and a
                // recycled cell reuses them.
                if (convertView == null) {
                    convertView = View.inflate(StoreHotListActivity.this, R.layout.gridviewcell_store_hotlist, null);
                    holder = new GridHolder();
                    holder.mIvShopLogo = (ImageView) convertView.findViewById(R.id.shop_img);
                    holder.mTvShopName = (TextView) convertView.findViewById(R.id.shop_name);
                    holder.mVGoodsMask = convertView.findViewById(R.id.view_goods_mask);
                    holder.mIvClose = (ImageView) convertView.findViewById(R.id.iv_close);
                    convertView.setTag(holder);
                } else {
                    holder = (GridHolder) convertView.getTag();
                }
                holder.mTvShopName.setText(mAllShopsList.get(position).optString("name"));
                ImageLoader.getInstance().displayImage(mAllShopsList.get(position).optString("image"), holder.mIvShopLogo, ImageLoaderConfigs.displayImageOptionsBg);

                // Both overlays are hidden first, so a recycled cell that showed a closed shop
                // does not carry the overlay to a shop without that state.
                holder.mIvClose.setVisibility(View.GONE);
                holder.mVGoodsMask.setVisibility(View.GONE);
                if (mAllShopsList.get(position).has("isBusiness")) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric value. Codes
                    // 7 and 8 keep the overlays hidden; code 9 shows the close icon and the mask.
                    int isBusiness = Integer.valueOf(mAllShopsList.get(position).optString("isBusiness"));
                    switch (isBusiness) {
                        case 7: // 营业
                            holder.mIvClose.setVisibility(View.GONE);
                            holder.mVGoodsMask.setVisibility(View.GONE);
                            break;
                        case 8:// 休息
                            holder.mIvClose.setVisibility(View.GONE);
                            holder.mVGoodsMask.setVisibility(View.GONE);
                            break;
                        case 9:// 歇业
                            holder.mIvClose.setVisibility(View.VISIBLE);
                            holder.mVGoodsMask.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                return convertView;
            }

        };
        mGrideview.setAdapter(mAdapter);
        mGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StoreHotListActivity.this, StorePersonActivity.class);
                // Passes the shop's "id" as "shopId" to StorePersonActivity.
                intent.putExtra("shopId", mAllShopsList.get(position).optString("id"));
                startActivity(intent);
            }
        });

        findViewById(R.id.search_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(StoreHotListActivity.this, StoreSearchActivity.class);
                // The "isShop" flag is set to true for StoreSearchActivity.
                intent1.putExtra("isShop", true);
                startActivity(intent1);
            }
        });

        findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * View cache for one grid cell, stored as the cell's tag.
     */
    static class GridHolder {
        View mVGoodsMask;
        ImageView mIvClose;
        ImageView mIvShopLogo;
        TextView mTvShopName;
    }

    @Override
    public void taskFinished(TaskType pTaskType, Object pTaskId, boolean pIsSucceed) {
        super.taskFinished(pTaskType, pTaskId, pIsSucceed);
        // A null result is ignored; an Error result is toasted and stops processing.
        if (pTaskId == null) return;
        if (pTaskId instanceof Error) {
            Toast.makeText(this, ((Error) pTaskId).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (pTaskType) {
            case TaskOrMethod_GetHotShopTypeList:
                if (pTaskId instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) pTaskId;
                    if (jsonObject.has("items")) {
                        mItemsArr = jsonObject.optJSONArray("items");
                        // An empty category list hides the tab row and shows a dialog saying there
                        // are no hot shops yet.
                        if (mItemsArr.length() < 1) {
                            findViewById(R.id.ll_classify).setVisibility(View.GONE);
                            Utils.alertDialog(StoreHotListActivity.this,"暂无热门商铺推荐");
                        } else {
                            findViewById(R.id.ll_classify).setVisibility(View.VISIBLE);
                            for (int i = 0; i < mItemsArr.length(); i++) {
                                TextView tv = new TextView(this);
                                // The tag holds the category index, which the click handler uses
                                // to colour the tab and choose the shop list.
                                tv.setTag(i);
                                tv.setText(mItemsArr.optJSONObject(i).optString("name"));
                                tv.setTextSize(16);
                                tv.setSingleLine();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.gravity = Gravity.CENTER;
                                // Only the first tab gets a 10dp left margin; every tab gets a
                                // 10dp right margin, so tabs stay 10dp apart.
                                if (i == 0) {
                                    params.leftMargin = com.util.Utils.dipToPixels(this, 10);
                                }
                                params.rightMargin = com.util.Utils.dipToPixels(this, 10);
                                tv.setLayoutParams(params);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (v.getTag() instanceof Integer) {
                                            // The tapped tab, found by comparing its tag with each
                                            // child index, gets the title colour; all other tabs
                                            // turn #333333.
                                            for (int j = 0; j < ((LinearLayout) findViewById(R.id.ll_classify)).getChildCount(); j++) {
                                                if ((Integer) v.getTag() == j) {
                                                    ((TextView) ((LinearLayout) findViewById(R.id.ll_classify)).getChildAt(j))
                                                            .setTextColor(getResources().getColor(R.color.title_background));
                                                } else {
                                                    ((TextView) ((LinearLayout) findViewById(R.id.ll_classify)).getChildAt(j))
                                                            .setTextColor(Color.parseColor("#333333"));
                                                }
                                            }
                                            getSelectShopList((Integer) v.getTag());
                                        }
                                    }
                                });
                                ((LinearLayout) findViewById(R.id.ll_classify)).addView(tv);
                            }
                            // The list must exist before getSelectShopList runs, since that method
                            // clears it.
                            mAllShopsList = new ArrayList<>();
                            // A non-empty "id" extra picks the initial category by matching it
                            // against each category's "id".
                            if(mItemsArr != null && 0 < mItemsArr.length() && !TextUtils.isEmpty(getIntent().getStringExtra("id"))){
                                int selectedItemIndex = 0; // 被选中的元素索引位置
                                int itemsNum = mItemsArr.length();
                                boolean metSelect = false;
                                // The loop does not stop at a match, so if several categories
                                // share the id, the last one is selected.
                                for (int i = 0; i < itemsNum; i++) {
                                    if(getIntent().getStringExtra("id").equals(mItemsArr.optJSONObject(i).optString("id"))){
                                        selectedItemIndex = i;
                                        metSelect = true;
                                    }
                                }

                                if(metSelect) {
                                    getSelectShopList(selectedItemIndex);
                                    ((TextView) ((LinearLayout) findViewById(R.id.ll_classify)).getChildAt(selectedItemIndex))
                                            .setTextColor(getResources().getColor(R.color.title_background));
                                    getSelectShopList(selectedItemIndex);
                                }
                                else{
                                    getSelectShopList(0);
                                    ((TextView) ((LinearLayout) findViewById(R.id.ll_classify)).getChildAt(0))
                                            .setTextColor(getResources().getColor(R.color.title_background));
                                }
                            }
                            else {
                                // Without an "id" extra, the first category is selected and its
                                // tab is coloured.
                                getSelectShopList(0);
                                ((TextView) ((LinearLayout) findViewById(R.id.ll_classify)).getChildAt(0))
                                        .setTextColor(getResources().getColor(R.color.title_background));
                            }

                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取所有商铺列表
     */
    private void getAllShopList() {
        // Appends the shops of every category into mAllShopsList, skipping categories with a
        // missing or empty "shop" array. It does not clear the list and needs it to be non-null.
        if (mItemsArr == null || mItemsArr.length() < 1) return;
        for (int i = 0; i < mItemsArr.length(); i++) {
            if (mItemsArr.optJSONObject(i).has("shop")
                    && mItemsArr.optJSONObject(i).optJSONArray("shop") != null
                    && mItemsArr.optJSONObject(i).optJSONArray("shop").length() > 0) {
                for (int j = 0; j < mItemsArr.optJSONObject(i).optJSONArray("shop").length(); j++)

                    // shop 的值赛给新的数组 mAllShopsList 中
                    mAllShopsList.add(mItemsArr.optJSONObject(i).optJSONArray("shop").optJSONObject(j));
            }
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 获取选中的热门商家
     * @param position 热门商家的 position
     */
    private void getSelectShopList(int position) {
        if (mItemsArr == null || mItemsArr.length() < 1) return;
        // Out-of-range positions return with the grid unchanged. With 3 categories, position 3
        // fails because 3 - 1 < 3.
        if (mItemsArr.length() - 1 < position) return;

        // The list is cleared first, so a category with no shops leaves the grid empty.
        mAllShopsList.clear();
        if (mItemsArr.optJSONObject(position).has("shop") &&
                mItemsArr.optJSONObject(position).optJSONArray("shop") != null &&
                mItemsArr.optJSONObject(position).optJSONArray("shop").length() > 0) {
            for (int j = 0; j < mItemsArr.optJSONObject(position).optJSONArray("shop").length(); j++)
                mAllShopsList.add(mItemsArr.optJSONObject(position).optJSONArray("shop").optJSONObject(j));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivityStore registration made in onCreate.
        super.onDestroy();
        ((PlatformApp) getApplication()).removeActivityStore(this);
    }

}
