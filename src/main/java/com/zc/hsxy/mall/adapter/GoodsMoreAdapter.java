/*
 * Adapter that shows goods two to a row from one JSON array. getCount reports rows rather than
 * goods. getView fills both cells of a row layout with the entries at position*2 and position*2+1,
 * and hides a cell that has no entry. setData replaces the array and the data type. The type
 * "newGoods" also shows each good's creation time. Taps are passed to the registered listener with
 * the flat index of the good.
 */
package com.zc.hsxy.mall.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品列表Adapter，每行显示两个商品
 */
public class GoodsMoreAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    // 商品数据集合
    private JSONArray mGoodsList = null;
    /**
     * Holds the display metrics even though the name suggests a window manager.
     */
    private DisplayMetrics mWindowManager = null;
    /**
     * Cells per row; getCount and getView both divide and index by it, but getView only fills
     * child 0 or child 1 of the row.
     */
    private int mRows = 2;
    private Context mContext;
    private String mDataType;

    public GoodsMoreAdapter(JSONArray goodsList, Context context) {
        mGoodsList = goodsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindowManager = context.getResources().getDisplayMetrics();
        mContext = context;
    }

    /**
     * Does not notify the list, so the caller must refresh after calling this. The type must be
     * set before any row is drawn, because setItemView calls equalsIgnoreCase on it.
     */
    public void setData(JSONArray examList, String type) {
        mGoodsList = null;
        mGoodsList = examList;
        mDataType = type;
    }

    @Override
    public int getCount() {
        if (mGoodsList == null)
            return 0;
        // 按行算
        return (mGoodsList.length() / mRows) + (mGoodsList.length() % mRows > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // No single object backs a row, so rows cannot be fetched through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listcell_store_grid_order_food, parent, false);
        }
        JSONObject data = null;
        for (int i = 0; i < mRows; i++) {
            // optJSONObject returns null past the end. With 5 goods, row 2 reads index 4 and index
            // 5, and index 5 gives null, so the second cell is hidden.
            data = mGoodsList.optJSONObject(position * mRows + i);
            // i % 2 selects the left (0) or right (1) child of the row layout.
            setItemView(((LinearLayout) convertView).getChildAt(i % 2 == 0 ? 0 : 1), data, (position * mRows + i));
        }
        return convertView;
    }

    /**
     * 根据数据动态加载商品信息
     *
     * @param itemRoot
     * @param item
     */
    private void setItemView(View itemRoot, JSONObject item, final int position) {
        // Skips the call if the row layout has no child at that slot.
        if (itemRoot == null)
            return;

        ImageView goodsImage = (ImageView) itemRoot.findViewById(R.id.good_image);
        if (item == null) {
            // INVISIBLE, unlike GONE, keeps the cell's place in the row. Disabling it stops it
            // from taking taps.
            itemRoot.setVisibility(View.INVISIBLE);
            itemRoot.setEnabled(false);
            return;
        }
        itemRoot.setVisibility(View.VISIBLE);
        itemRoot.setEnabled(true);
        goodsImage.setVisibility(View.VISIBLE);

        TextView details = ((TextView) itemRoot.findViewById(R.id.tv_details));
        details.setText(item.optString("goodName"));

        TextView stock = ((TextView) itemRoot.findViewById(R.id.tv_stock));
        // Built as the sold-prefix resource, then the raw "sales" value, then the suffix resource.
        stock.setText(mContext.getResources().getString(R.string.goods_already_sold) + item.optString("sales") + mContext.getResources().getString(R.string.goods_inventory2));

        if (mDataType.equalsIgnoreCase("newGoods")) {
            String dateTime = "";
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // createDate is taken as epoch milliseconds, and a missing value gives 0. Any
                // formatting failure leaves the time text empty.
                dateTime = simpleDateFormat.format(new Date(item.optLong("createDate")));
            } catch (Exception e) {
            }

            TextView time = ((TextView) itemRoot.findViewById(R.id.tv_time));
            time.setText(dateTime);

        }
        // When price and money differ, price is shown. When they are equal, or price is missing,
        // money is shown.
        if (item.has("price") && item.optDouble("price", 0) != item.optDouble("money", 0)) {
            TextView price = ((TextView) itemRoot.findViewById(R.id.tv_price));
            // For example, a price of 12.5 is shown as the currency sign followed by "12.50".
            price.setText(mContext.getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(item.optDouble("price")));
            if (item.has("money")) {
                TextView markPrice = ((TextView) itemRoot.findViewById(R.id.tv_mark_price));
                markPrice.setText("");
            }
        } else {
            TextView price = ((TextView) itemRoot.findViewById(R.id.tv_price));
            price.setText(mContext.getResources().getString(R.string.money_sigh) + new DecimalFormat("0.00").format(item.optDouble("money")));

            TextView markPrice = ((TextView) itemRoot.findViewById(R.id.tv_mark_price));
            markPrice.setText("");
        }

        ImageLoader.getInstance().displayImage(item.optString("image"), goodsImage, ImageLoaderConfigs.displayImageOptionsBg);
        // 根据店铺状态显示遮罩
        if (item.has("shopStatus")) {
            // Status 9 shows the shadow, while 7 and 8 hide it. Any other value leaves the shadow
            // as the recycled view last had it.
            switch (item.optInt("shopStatus")) {
                case 7:
                    ((ImageView) itemRoot.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 8:
                    ((ImageView) itemRoot.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
                    break;
                case 9:
                    ((ImageView) itemRoot.findViewById(R.id.goods_img_shadow)).setVisibility(View.VISIBLE);
                    break;
            }
        }

        // The image height is (screen width − 4dp) / 3 pixels. On a 1080 px screen at density 3
        // that is (1080 − 12) / 3 = 356.
        LinearLayout.LayoutParams container = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 4)) / 3);
        itemRoot.findViewById(R.id.container_img).setLayoutParams(container);
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the flat goods index (row*2 + cell). setOnitemClickListener must have
                // been called before any cell is tapped.
                onItemClick.onItemClick(v, position);
            }
        });

    }

    private itemOnclickListener onItemClick;

    public void setOnitemClickListener(itemOnclickListener listener) {
        onItemClick = listener;
    }

    /**
     * The callback receives the tapped cell view and the index of its good in the array.
     */
    public static interface itemOnclickListener {
        void onItemClick(View v, int position);
    }

    // 生成一个ViewHolder类，存储商品信息
    class ViewHolder {
        ImageView vImageGoods;
        TextView vDetails;
        TextView vStock;
        TextView vPrice;
        TextView vMarkPrice;
    }
}
