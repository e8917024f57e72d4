/*
 * Shows a JSON array of goods either as a grid with two goods per row or as a one-column list,
 * picking the mode from the static StoreCustomGoodsDetailActivity.isGridView flag in getCount,
 * getView and setItemView. getView picks the JSON objects for a row and passes each one, with its
 * cell, to setItemView. setItemView fills in the name, sales, optional creation time, prices,
 * image and status shadow, and attaches the click callback. Call setData and
 * setOnitemClickListener before rows are drawn or clicked, because setItemView calls
 * equalsIgnoreCase on the data type and each click calls the listener directly.
 */
package com.zc.hsxy.store.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomGoodsAdapter extends BaseAdapter {
	
	private Context                 mContext         = null;
	private LayoutInflater          inflater         = null;
	private JSONArray               mGoodsList       = null;
	private DisplayMetrics          mWindowManager   = null;
	/**
	 * Number of goods per grid row; getCount, getView and the last-row check all divide or
	 * multiply by it.
	 */
	private int                     mRows            = 2;
    private String 					mDataType;
    
    private itemOnclickListener onItemClick;
    class ViewHolder {
		ImageView vImageGoods;
		TextView  vDetails;
		TextView  vStock;
		TextView  vPrice;
		TextView  vMarkPrice;
	};
	
	public CustomGoodsAdapter(JSONArray arr, Context context) {
		mGoodsList = arr;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = context.getResources().getDisplayMetrics();
		mContext = context;
	}

	/**
	 * Only stores the new array and type; the caller has to refresh the list for them to show.
	 */
	public void setData(JSONArray arr, String data_type) {
		mGoodsList = null;
		mGoodsList = arr;
		mDataType  = data_type;
	}
	
	
	@Override
	public int getCount() {
		// In grid mode the count is rows, rounded up: 5 goods give 5/2 + 1 = 3 rows, 4 goods give
		// 2 rows.
		if (StoreCustomGoodsDetailActivity.isGridView) {
			if (mGoodsList == null)
				return 0;
			else
				return mGoodsList.length() / mRows
						+ (mGoodsList.length() % mRows > 0 ? 1 : 0);
		} else {
		    if (mGoodsList != null){
			    return mGoodsList.length();
		    } else {
		    	return 0;
		    }
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows are built straight from mGoodsList by index, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public int getViewTypeCount() {
        // Both layouts report the same single view type, so a recycled view is reused whichever
        // mode it was inflated in.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (StoreCustomGoodsDetailActivity.isGridView) {
					convertView = inflater.inflate(
							R.layout.listcell_store_grid_order_food, parent,
							false);
				} else {
					convertView = inflater.inflate(
							R.layout.store_list_layout, parent,
							false);
				}
			}
			
			
			// Row 1 of a grid covers goods 2 and 3, so the flat index is position * mRows + i.
			// optJSONObject returns null past the end, and setItemView then hides that cell's
			// image.
			if (StoreCustomGoodsDetailActivity.isGridView) {
				for (int i = 0; i < mRows; i++) {
					JSONObject obj = mGoodsList.optJSONObject(position * mRows
							+ i);
					setItemView(
							((LinearLayout) convertView).getChildAt(i % 2 == 0 ? 0
									: 1), obj, position * mRows + i);
				}
				// Hide the empty second cell of an incomplete last row
				if (position == mGoodsList.length()/mRows+(mGoodsList.length()%mRows>0?1:0) - 1
						&& mGoodsList.length() % mRows >0) {
					((LinearLayout) convertView).getChildAt(1).setVisibility(View.INVISIBLE);
				} else {
					((LinearLayout) convertView).getChildAt(1).setVisibility(View.VISIBLE);
				}
			} else {
				/* 1 列列表 */
				JSONObject param = mGoodsList.optJSONObject(position);
				setItemView(convertView, param, position);
            }
		return convertView;
	}
	

	/**
	 * position is the flat goods index, so the click callback reports the same index in grid and
	 * list mode.
	 */
	public void setItemView(View cellItem, JSONObject obj, final int position) {
		if (cellItem == null)
			return;
		ImageView good_img = (ImageView) cellItem.findViewById(R.id.good_image);
		// A missing object only hides the image and leaves the cell's other text as it was.
		if (obj == null) {
			good_img.setVisibility(View.INVISIBLE);
			return;
		} else {
			good_img.setVisibility(View.VISIBLE);
		}
		TextView tv_goods_name = (TextView) cellItem.findViewById(R.id.tv_details);
		tv_goods_name.setText(obj.optString("goodName"));

		TextView tv_goods_num = (TextView )cellItem.findViewById(R.id.tv_stock);
		tv_goods_num.setText(mContext.getResources().getString(R.string.goods_already_sold)+obj.optString("sales")+mContext.getResources().getString(R.string.goods_inventory2));

		// createDate is read as epoch milliseconds; any formatting failure leaves the time empty.
		if(mDataType.equalsIgnoreCase("newGoods")){
			String time = "";
			try{
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				    time = sdf.format(new Date(obj.optLong("createDate")));
			}catch(Exception e){
				time = "";
			}
			TextView tv_goods_time = (TextView )cellItem.findViewById(R.id.tv_time);
			tv_goods_time.setText(time);
		}
		// Both keys default to 0 when absent. When they differ, price is the shown price, e.g.
		// 12.5 becomes "12.50", and money is the struck-through list price. The grid has no room
		// for it, so it is cleared there.
		if (obj.optDouble("price",0d)!= obj.optDouble("money",0d)) {
			TextView tv_goods_price = (TextView )cellItem.findViewById(R.id.tv_price);
			tv_goods_price.setText(mContext.getResources().getString(R.string.money_sigh)+new DecimalFormat("0.00").format(obj.optDouble("price",0d)));

			if (obj.has("money")) {
				if (StoreCustomGoodsDetailActivity.isGridView) {
					TextView tv_mark_price = (TextView )cellItem.findViewById(R.id.tv_mark_price);
					tv_mark_price.setText("");
				} else {
					TextView tv_mark_price = (TextView )cellItem.findViewById(R.id.tv_mark_price);
					tv_mark_price.setText(mContext.getResources().getString(R.string.money_sigh)+ new DecimalFormat("0.00").format(obj.optDouble("money")));
					((TextView )cellItem.findViewById(R.id.tv_mark_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
			} else {
				((TextView )cellItem.findViewById(R.id.tv_mark_price)).setText("");
			}
		} else {
			// Equal values mean no markdown: money goes in the main price view and the second
			// price view is emptied.
			TextView tv_mark_price = (TextView )cellItem.findViewById(R.id.tv_price);
			tv_mark_price.setText(mContext.getResources().getString(R.string.money_sigh)+new DecimalFormat("0.00").format(obj.optDouble("money")));
			
			TextView tv_goods_price = (TextView )cellItem.findViewById(R.id.tv_mark_price);
			tv_goods_price.setText("");
		}
		
		String goods_img_url = obj.optString("image");
		ImageLoader.getInstance().displayImage(goods_img_url, good_img,
				ImageLoaderConfigs.displayImageOptionsBg);
		
		int shop_statu = 0;
		((ImageView)cellItem.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
		if(obj.has("shopStatus")) {
			shop_statu = obj.optInt("shopStatus");
			// The shadow starts hidden. Only 9 shows it; any other value keeps it hidden.
			switch (shop_statu) {
				case 9:
					((ImageView)cellItem.findViewById(R.id.goods_img_shadow)).setVisibility(View.VISIBLE);
					break;
				case 7:
				    ((ImageView)cellItem.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
				    break;
				case 8:
					((ImageView)cellItem.findViewById(R.id.goods_img_shadow)).setVisibility(View.GONE);
					break;
			}
		}
		
		if (StoreCustomGoodsDetailActivity.isGridView) {
			View mImgLayout = cellItem.findViewById(R.id.container_img);
			// Image height is a third of the screen width after subtracting
			// Utils.dipToPixels(mContext, 4); a result of 1068 px gives 356 px.
			int mImgWidth = (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(
					mContext, 4))/3;
			
			mImgLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, mImgWidth));
		}else {
			View view_line=cellItem.findViewById(R.id.line);
			view_line.setVisibility(View.VISIBLE);

    	}
		
		// The listener is replaced on each bind, so it always carries the position of the item now
		// shown.
		cellItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick.onItemClick(v, position);
		}
		});
		
	}

	public void setOnitemClickListener(itemOnclickListener listener) {
		onItemClick = listener;
	}
	
	public interface itemOnclickListener {
		void onItemClick(View v, int position);
	}

}
