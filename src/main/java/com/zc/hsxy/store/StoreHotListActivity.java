/*
 * Shows hot shops grouped by category. onCreate sends the hot shop type request, and handleResult
 * turns the returned items array into a row of tappable category labels inside ll_classify. The
 * parsed array is kept in shopTypes. showShopsOfType copies one category's shop array into shops,
 * which the grid adapter reads for both its count and its cells. Tapping a label recolors every
 * label and calls showShopsOfType with the index stored in that label's tag, so the grid follows
 * the highlighted category. Tapping a cell opens that shop's page by id, and the search and back
 * buttons in the same layout open search or close the screen.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ImageOptions;
import com.model.RequestManager;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.BaseGridAdapter;
import com.util.CommonUtils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.DealsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门商铺列表
 */
public class StoreHotListActivity extends BaseActivity {
    private JSONArray shopTypes;// 商铺分类列表
    /**
     * Null until the type list arrives, so getCount guards for it; showShopsOfType clears and
     * refills this same list rather than replacing it.
     */
    private ArrayList<JSONObject> shops;// 当前分类下的商铺列表
    private BaseGridAdapter shopAdapter;
    private GridView gridView;
    private ArrayList<JSONObject> shopCache;
    private List<JSONObject> shopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PlatformApp) this.getApplication()).register(this);
        // rootLayout is inherited from the base activity; its children are removed before this
        // screen's layout is set.
        rootLayout.removeAllViews();
        setContentView(R.layout.store_hotlist_activity);

        // Views and shopAdapter must exist before the request goes out, since handleResult looks
        // up ll_classify and showShopsOfType notifies the adapter.
        initViews();
        // 请求热门商铺列表
        RequestManager.getInstance().sendRequest(
                TaskType.TaskOrMethod_GetHotShopTypeList, null, this);
    }

    /**
     * 界面元素初始化
     */
    private void initViews() {
        gridView = (GridView) this.findViewById(R.id.grideview);
        gridView.setAdapter(shopAdapter = new BaseGridAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(StoreHotListActivity.this,
                            R.layout.gridviewcell_store_hotlist, null);
                }
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.shop_img);
                TextView tv_name = (TextView) convertView
                        .findViewById(R.id.shop_name);
                LinearLayout.LayoutParams glp = (LinearLayout.LayoutParams) img
                        .getLayoutParams();
                // Three cells share the screen width minus 36dp. Each image is a third of that
                // wide and two thirds as tall, dividing first: 1080px minus 108px (36dp at density
                // 3) gives width 324 and height 324/3*2 = 216.
                int w = DealsUtil.getScreenWidth(StoreHotListActivity.this)
                        - CommonUtils.dipToPx(StoreHotListActivity.this, 36);
                glp.width = w / 3;
                glp.height = glp.width / 3 * 2;
                img.setLayoutParams(glp);

                // Cells read shops by position, so shops must match the count that getCount last
                // reported; notifyDataSetChanged after every refill keeps them in step.
                tv_name.setText(shops.get(position).optString("name"));
                ImageLoader.getInstance().displayImage(
                        shops.get(position).optString("image"),
                        img,
                        ImageOptions.defaultOptions);
                return convertView;
            }

            @Override
            public int getCount() {
                // Before the type list arrives, or when it came back empty, shops is null and the
                // grid shows nothing.
                return shops == null ? 0 : shops.size();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(StoreHotListActivity.this,
                        StorePersonActivity.class);
                // The shop id is sent as a string extra under shopId; optString gives an empty
                // string when the id is missing.
                intent.putExtra("shopId", shops.get(position).optString("id"));
                startActivity(intent);
            }
        });

        findViewById(R.id.search_main).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent_search = new Intent(
                                StoreHotListActivity.this,
                                StoreSearchActivity.class);
                        intent_search.putExtra("isShop", true);
                        startActivity(intent_search);
                    }
                });
        findViewById(R.id.store_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        StoreHotListActivity.this.finish();
                    }
                });

    }

    @Override
    public void handleResult(TaskType taskType, Object result, boolean isCache) {
        super.handleResult(taskType, result, isCache);
        // Null and Error results stop here; an error's message is shown as a short toast.
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 商铺分类列表，生成视图列表
        if (taskType == TaskType.TaskOrMethod_GetHotShopTypeList
                && result instanceof JSONObject
                && ((JSONObject) result).has("items")) {
            // Only a JSONObject answer to the type list request that has an items key reaches this
            // point; other task types pass through with no effect.
            shopTypes = ((JSONObject) result).optJSONArray("items");
            // An empty items array hides the category row, shows a toast and returns before shops
            // is created, so the grid keeps showing nothing.
            if (shopTypes.length() < 1) {
                this.findViewById(R.id.ll_classify).setVisibility(View.GONE);
                DealsUtil.showToast(this, "暂无热门商铺推荐");
                return;
            } else {
                this.findViewById(R.id.ll_classify).setVisibility(
                        View.VISIBLE);
            }
            for (int i = 0; i < shopTypes.length(); i++) {
                final TextView tagTxt = new TextView(this);
                // The tag holds the label's category index, which the click handler reads back to
                // choose both the highlight and the shop list.
                tagTxt.setTag(Integer.valueOf(i));
                tagTxt.setText(shopTypes.optJSONObject(i).optString("name"));
                tagTxt.setTextSize(16);
                tagTxt.setSingleLine();
                // 设置选中或未选中的字体颜色
                if (i == 0) {
                    tagTxt.setTextColor(getResources().getColor(
                            R.color.title_background));
                } else {
                    tagTxt.setTextColor(Color.parseColor("#333333"));
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                // Only the first label gets a left margin, so the row starts 10dp in, while the
                // right margins space all labels 10dp apart.
                if (i == 0) {
                    lp.leftMargin = CommonUtils.dipToPx(this, 10);
                }
                lp.rightMargin = CommonUtils.dipToPx(this, 10);
                tagTxt.setLayoutParams(lp);
                // 点击分类时高亮该分类并显示其商铺
                tagTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(v.getTag() instanceof Integer)) {
                            return;
                        }
                        // Child i of ll_classify is treated as the label for category i, which
                        // holds because labels are appended in loop order. The tapped index takes
                        // the title color and every other child goes back to #333333.
                        for (int i = 0; i < ((LinearLayout) findViewById(R.id.ll_classify))
                                .getChildCount(); i++) {
                            if (((Integer) v.getTag()).intValue() == i) {
                                ((TextView) ((LinearLayout) findViewById(R.id.ll_classify))
                                        .getChildAt(i))
                                        .setTextColor(getResources().getColor(
                                                R.color.title_background));
                            } else {
                                ((TextView) ((LinearLayout) findViewById(R.id.ll_classify))
                                        .getChildAt(i)).setTextColor(Color
                                        .parseColor("#333333"));
                            }
                        }
                        // The grid is refilled after recoloring, using the same index.
                        showShopsOfType(((Integer) v.getTag()).intValue());
                    }
                });
                ((LinearLayout) findViewById(R.id.ll_classify))
                        .addView(tagTxt);
            }
            // shops must exist before showShopsOfType runs, because that method clears it;
            // category 0 is shown first to match the label highlighted above.
            shops = new ArrayList<JSONObject>();
            showShopsOfType(0);
        }

    }

    /**
     * 将所有分类的商铺拼接到列表
     */
    private void appendAllShops() {
        // Unlike showShopsOfType, this does not clear shops, so each call adds every category's
        // shops to whatever the list already holds. shops must be non-null, and categories with a
        // missing or empty shop array are skipped.
        if (shopTypes == null || shopTypes.length() < 1) {
            return;
        }
        for (int i = 0; i < shopTypes.length(); i++) {
            if (shopTypes.optJSONObject(i).has("shop")
                    && shopTypes.optJSONObject(i).optJSONArray("shop") != null
                    && shopTypes.optJSONObject(i).optJSONArray("shop")
                            .length() > 0) {
                for (int j = 0; j < shopTypes.optJSONObject(i)
                        .optJSONArray("shop").length(); j++) {
                    shops.add(shopTypes.optJSONObject(i).optJSONArray("shop")
                            .optJSONObject(j));
                }
            }
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * 显示指定分类下的商铺列表
     * 
     * @param productIndex 分类下标
     */
    private void showShopsOfType(int productIndex) {
        if (shopTypes == null || shopTypes.length() < 1) {
            return;
        }
        // An index past the last category leaves the current list untouched: with three
        // categories, index 3 gives 2 < 3 and returns.
        if (shopTypes.length() - 1 < productIndex) {
            return;
        }
        // Clearing before the copy means a category with a missing or empty shop array leaves the
        // grid empty rather than still showing the previous category.
        shops.clear();
        if (shopTypes.optJSONObject(productIndex).has("shop")
                && shopTypes.optJSONObject(productIndex).optJSONArray("shop") != null
                && shopTypes.optJSONObject(productIndex).optJSONArray("shop")
                        .length() > 0) {
            for (int j = 0; j < shopTypes.optJSONObject(productIndex)
                    .optJSONArray("shop").length(); j++) {
                shops.add(shopTypes.optJSONObject(productIndex)
                        .optJSONArray("shop").optJSONObject(j));
            }
        }
        shopAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // After the base cleanup, the activity unregisters from the application, undoing the
        // register call made in onCreate.
        super.onDestroy();
        ((PlatformApp) this.getApplication()).unregister(this);
    }

}
