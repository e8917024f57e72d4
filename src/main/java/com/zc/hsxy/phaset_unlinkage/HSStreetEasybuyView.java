/*
 * A header-and-grid block that shows one of four kinds of goods list, picked by the string in
 * flag. Each init method stores flag and the JSON array in mDataList, sets the title icon and
 * text, and notifies the adapter. getView branches on flag to pick the JSON keys for image, title,
 * price and the third line, and it re-targets the "more" link each time. A per-cell click listener
 * and the grid's item listener both branch on flag and open a detail screen for result with
 * request code 121. Until an init method has run, flag is null and the grid is empty.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandandLostActivity;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetEasybuyView extends LinearLayout {
	private Context mContext;
	private View mViewGroup;
	private ContentAdapter mContentAdapter;
	private StaticGridView gridView;
	private JSONArray mDataList;
	private String flag;// 列表唯一标志符
	private TextView titleTV;
	/**
	 * The object given to initRecommendTypeAndMoreType. Its name and id are sent with the
	 * recommendType "more" link.
	 */
	private JSONObject recommendTypeObject;
	private JSONArray mMoreType;// 查看下级页面需要传的参数
	
	public HSStreetEasybuyView(Context context) {
		super(context);
		initCustomView(context);
	}
	
	public HSStreetEasybuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomView(context);
	}
	
	/**
	 * Shared by both constructors. It inflates the layout, looks up the title and grid, and
	 * installs the adapter and item listener that read flag and mDataList at bind or click time.
	 */
	private void initCustomView(Context context) {
		mContext = context;
		mViewGroup = LayoutInflater.from(mContext).
				inflate(R.layout.custom_easybuying_layout, null);
		addView(mViewGroup);
		titleTV = (TextView) mViewGroup.findViewById(R.id.titleTV);
		gridView = (StaticGridView) mViewGroup.findViewById(R.id.grideview);
		mContentAdapter= new ContentAdapter(){
			@Override
			public int getCount() {
				// The count is 0 until an init method supplies an array.
				if (mDataList != null) {
					return mDataList.length();
				} else {
					return 0;
				}
			}

			@Override
			public Object getItem(int position) {
				if (mDataList != null) {
					// The click handlers read items back through this. optJSONObject yields null
					// for an index out of range or an entry that is not an object.
					return mDataList.optJSONObject(position);
				} else {
					return null;
				}
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Sizing happens only when a cell is first inflated; reused cells keep the height
				// set here.
				if (convertView == null) {
					convertView = View.inflate(mContext, R.layout.item_custom_easybuying, null);
					View ll = convertView.findViewById(R.id.container_img);
					// This is a third of the screen width after 4dp, used as the image container's
					// height. On a 1080 px screen at density 3, 4dp is 12 px, giving (1080 - 12) /
					// 3 = 356 px.
					int width = (mContext.getResources().getDisplayMetrics().widthPixels-Utils.dipToPixels(mContext, 4))/3;
					// Inside a LinearLayout subclass, LayoutParams here resolves to
					// LinearLayout.LayoutParams.
					ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, width));
				}
				// With an empty flag no fields are bound, and the cell keeps whatever it showed
				// before.
				if (!Utils.isTextEmpty(flag)) {
					if (flag.equalsIgnoreCase("easybuy")) {
						JSONObject mJsonObject = mDataList.optJSONObject(position);
						ImageLoader.getInstance().displayImage(mJsonObject.optString("image"), (ImageView)convertView.findViewById(R.id.goodsImg),ImageLoaderConfigs.displayImageOptionsBg);
						((TextView) convertView.findViewById(R.id.goodsTitle)).setText(mJsonObject.optString("name"));
						((TextView) convertView.findViewById(R.id.goodsPrice)).setText(""+com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, mJsonObject.optDouble("minPrice")));
						((TextView) convertView.findViewById(R.id.buyerNums)).setText(String.format(mContext.getString(R.string.buyNums), mJsonObject.optString("buyingNumber")));
						
						// The "more" link's listener is set again on every bind. Every cell shares
						// the same flag, so each bind installs the same target.
						mViewGroup.findViewById(R.id.moreTV).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mContext.startActivity(new Intent(mContext, GroupBuyListActivity.class));
							}
						});
					} else if (flag.equalsIgnoreCase("secondaryMarket")) {
						JSONObject mJsonObject = mDataList.optJSONObject(position);
						// Only the first entry of "images" is shown. An item with no images is
						// given an empty image address, so the reused cell's old image is cleared.
						if (mJsonObject.has("images") && mJsonObject.optJSONArray("images").length() > 0) {
							ImageLoader.getInstance().displayImage(mJsonObject.optJSONArray("images").optJSONObject(0).optString("path"), (ImageView)convertView.findViewById(R.id.goodsImg),ImageLoaderConfigs.displayImageOptionsBg);
						} else {
							ImageLoader.getInstance().displayImage("", (ImageView)convertView.findViewById(R.id.goodsImg),ImageLoaderConfigs.displayImageOptionsBg);
						}
						((TextView) convertView.findViewById(R.id.goodsTitle)).setText(mJsonObject.optString("name"));
						((TextView) convertView.findViewById(R.id.goodsPrice)).setText(""+com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, mJsonObject.optDouble("price")));
						((TextView) convertView.findViewById(R.id.buyerNums)).setText(mJsonObject.optString("pageView"));
						
						// The third line shows the view count, with the browse icon at its start.
						Drawable drawable= getResources().getDrawable(R.drawable.icon_browse);
						((TextView) convertView.findViewById(R.id.buyerNums)).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						mViewGroup.findViewById(R.id.moreTV).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mContext.startActivity(new Intent(mContext, SecondHandandLostActivity.class));
							}
						});
					} else if (flag.equalsIgnoreCase("recommendType")) {
						JSONObject mJsonObject = mDataList.optJSONObject(position);
						if (mJsonObject.has("image")) {
							ImageLoader.getInstance().displayImage(mJsonObject.optString("image"), (ImageView)convertView.findViewById(R.id.goodsImg),ImageLoaderConfigs.displayImageOptionsBg);
						}
						((TextView) convertView.findViewById(R.id.goodsTitle)).setText(mJsonObject.optString("name"));
						((TextView) convertView.findViewById(R.id.goodsPrice)).setText(""+com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, mJsonObject.optDouble("price")));
						((TextView) convertView.findViewById(R.id.buyerNums)).setText(String.format(mContext.getString(R.string.salesNums), mJsonObject.optString("sales")));
						
						// A shop_status of 9 shows the shadow over the image, and 7 or 8 hide it.
						// Any other value, or a missing key, leaves the shadow as the reused cell
						// had it.
						if (mJsonObject.has("shop_status")) {
							int status_num = mJsonObject.optInt("shop_status");
							switch (status_num) {
							case 7:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.GONE);
								break;
							case 8:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.GONE);
								break;
							case 9:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.VISIBLE);
								break;
								
							default:
								break;
							}
						}
						
						mViewGroup.findViewById(R.id.moreTV).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The store screen gets the category's name and id from
								// recommendTypeObject, plus the whole moreType array as a JSON
								// string under "Data".
								mContext.startActivity(new Intent(mContext, StoreDetailActivity.class)
								.putExtra("parentName", recommendTypeObject.optString("name"))
								.putExtra("RecommendType", true)
								.putExtra("storeGoods", 1)
								.putExtra("parentType", recommendTypeObject.optString("id"))
								.putExtra("Data", mMoreType.toString()));
							}
						});
					}
					else if (flag.equalsIgnoreCase("CustomGoods")) {
						// This is final so the "more" listener below can read shopId from it.
						// CustomGoods items use goodName and shopStatus, where recommendType uses
						// name and shop_status.
						final JSONObject mJsonObject = mDataList.optJSONObject(position);
						if (mJsonObject.has("image")) {
							ImageLoader.getInstance().displayImage(mJsonObject.optString("image"), (ImageView)convertView.findViewById(R.id.goodsImg),ImageLoaderConfigs.displayImageOptionsBg);
						}
						((TextView) convertView.findViewById(R.id.goodsTitle)).setText(mJsonObject.optString("goodName"));
						((TextView) convertView.findViewById(R.id.goodsPrice)).setText(""+com.zc.hsxy.phaset.deals.Utils.doubleFormatOne(mContext, mJsonObject.optDouble("price")));
						((TextView) convertView.findViewById(R.id.buyerNums)).setText(String.format(mContext.getString(R.string.salesNums), mJsonObject.optString("sales")));
						
						if (mJsonObject.has("shopStatus")) {
							int status_num = mJsonObject.optInt("shopStatus");
							switch (status_num) {
							case 7:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.GONE);
								break;
							case 8:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.GONE);
								break;
							case 9:
								convertView.findViewById(R.id.goods_img_shadow).setVisibility(View.VISIBLE);
								break;
								
							default:
								break;
							}
						}
						
						mViewGroup.findViewById(R.id.moreTV).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The current title text is passed along as the screen title.
								mContext.startActivity(new Intent(mContext, StoreCustomGoodsDetailActivity.class)
								.putExtra("shopId", mJsonObject.optLong("shopId"))
								.putExtra("title", titleTV.getText().toString()));
							}
						});
					}
				} 
				
				// A new listener is attached on each bind, capturing this cell's position. It
				// branches on flag the same way the grid's item listener does.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						if (mDataList != null && mDataList.length() > 0
								&& flag.equalsIgnoreCase("easybuy")) {
							// Items are fetched back through the grid's adapter. easybuy sends the
							// id as a long; the other kinds send string ids.
							if (gridView.getAdapter().getItem(position) != null) {
								((Activity) mContext).startActivityForResult(new Intent(
										mContext, GroupBuyDetailActivity.class)
										.putExtra("id", ((JSONObject)gridView.getAdapter().getItem(position)).optLong("id")), 121);
							}
						} else if (mDataList != null
								&& mDataList.length() > 0
								&& flag.equalsIgnoreCase("secondaryMarket")) {
							((Activity) mContext)
									.startActivityForResult(new Intent(
											mContext,
											SecondHandandLostDetailsActivity.class)
											.putExtra("goodsid", ((JSONObject)gridView.getAdapter().getItem(position)).optString("id")),
											121);
							// After 500 ms the tapped cell shows pageView + 1. Only the text
							// changes, not the JSON, so a later rebind shows the stored count
							// again.
							new Handler().postDelayed(new Runnable() {

								public void run() {
									((TextView) v.findViewById(R.id.buyerNums)).setText(""+(((JSONObject)gridView.getAdapter().getItem(position)).optInt("pageView")+1));
								}
							}, 500);
						} else if (mDataList != null
								&& mDataList.length() > 0
								&& flag.equalsIgnoreCase("recommendType")) {
							if (gridView.getAdapter().getItem(position) != null) {
								((Activity) mContext).startActivityForResult(new Intent(
										mContext, StoreGoodsMoreDetailsActivity.class)
										.putExtra("shopId", ((JSONObject)gridView.getAdapter().getItem(position)).optString("id")), 121);
							}
						} else if (mDataList != null
								&& mDataList.length() > 0
								&& flag.equalsIgnoreCase("CustomGoods")) {
							// CustomGoods opens the same details screen as recommendType but
							// passes goodId instead of id.
							if (gridView.getAdapter().getItem(position) != null) {
								((Activity) mContext).startActivityForResult(new Intent(
										mContext, StoreGoodsMoreDetailsActivity.class)
										.putExtra("shopId", ((JSONObject)gridView.getAdapter().getItem(position)).optString("goodId")), 121);
							}
						}
					}
				});
				return convertView;
			}
		};
		gridView.setAdapter(mContentAdapter);
		// This listener covers three of the flags: easybuy, secondaryMarket and recommendType.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				if (mDataList != null && mDataList.length() > 0
						&& flag.equalsIgnoreCase("easybuy")) {
					if (gridView.getAdapter().getItem(position) != null) {
						((Activity) mContext).startActivityForResult(new Intent(
								mContext, GroupBuyDetailActivity.class)
								.putExtra("id", ((JSONObject)gridView.getAdapter().getItem(position)).optLong("id")), 121);
					}
				} else if (mDataList != null
						&& mDataList.length() > 0
						&& flag.equalsIgnoreCase("secondaryMarket")) {
					((Activity) mContext)
							.startActivityForResult(new Intent(
									mContext,
									SecondHandandLostDetailsActivity.class)
									.putExtra("goodsid", ((JSONObject)gridView.getAdapter().getItem(position)).optString("id")),
									121);
					// The same delayed view-count update as in the cell listener, applied to the
					// view the grid reports.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							((TextView) view.findViewById(R.id.buyerNums)).setText(""+(((JSONObject)gridView.getAdapter().getItem(position)).optInt("pageView")+1));
						}
					}, 500);
				} else if (mDataList != null
						&& mDataList.length() > 0
						&& flag.equalsIgnoreCase("recommendType")) {
					if (gridView.getAdapter().getItem(position) != null) {
						((Activity) mContext).startActivityForResult(new Intent(
								mContext, StoreGoodsMoreDetailsActivity.class)
								.putExtra("shopId", ((JSONObject)gridView.getAdapter().getItem(position)).optString("id")), 121);
					}
				}
			}
		});
	}
	
	/**
	 * A null or empty array is ignored, so the previous flag, data and title stay in place.
	 */
	public void initEasyBuyData(String flag, JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			this.flag = flag;
			this.mDataList = jsonArray;
			Drawable drawable= getResources().getDrawable(R.drawable.life_icon_shopping);
			titleTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			titleTV.setText(mContext.getString(R.string.easy_buy));
			mContentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same rule as initEasyBuyData: an empty or null array changes nothing.
	 */
	public void initSecondaryMarketData(String flag, JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			this.flag = flag;
			this.mDataList = jsonArray;
			Drawable drawable= getResources().getDrawable(R.drawable.life_icon_market);
			titleTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			titleTV.setText(mContext.getString(R.string.secondary_market));
			mContentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Items come from the "goods" array of recommendTypeObject. With no such array the grid shows
	 * 0 items, and with no name the previous title text stays.
	 */
	public void initRecommendTypeAndMoreType(String flag,
			JSONObject recommendTypeObject, JSONArray moreType) {
		this.flag = flag;
		this.mDataList = recommendTypeObject.optJSONArray("goods");
		this.recommendTypeObject = recommendTypeObject;
		this.mMoreType = moreType;
		Drawable drawable= getResources().getDrawable(R.drawable.ico_hot);
		titleTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		if (recommendTypeObject.has("name")) {
			titleTV.setText(recommendTypeObject.optString("name"));
		}
		mContentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The flag is always "CustomGoods" here. An empty titleString keeps the current title text.
	 */
	public void initCustomGoods(JSONArray mDataList,String titleString) {
		this.flag = "CustomGoods";
		this.mDataList = mDataList;
		Drawable drawable= getResources().getDrawable(R.drawable.ico_hot);
		titleTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		if (!TextUtils.isEmpty(titleString)) {
			titleTV.setText(titleString);
		}
		mContentAdapter.notifyDataSetChanged();
	}
}
