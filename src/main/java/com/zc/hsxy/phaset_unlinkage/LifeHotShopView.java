/*
 * Shows a horizontally scrolling row of shop cards, a row of page dots and a link to the full
 * hot-shop list. setData clears and rebuilds both rows from a JSON array, storing the array and
 * the dot count in fields that the scroll listener installed by initView reads later. The listener
 * changes the dots only at the two ends: reaching the right edge highlights the last dot, and
 * returning to x 0 highlights the first. Tapping a card opens that shop's page, using the id read
 * from the card's shopId object.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.deals.MyHorizontalScrollView;
import com.zc.hsxy.phaset.deals.ShopItemView;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;

/**
 * 非联动界面 热门商店
 * 
 */
public class LifeHotShopView extends FrameLayout {

	private Context mContext;
	private ViewGroup mGroupView;
	private MyHorizontalScrollView myScrollView;
	private LinearLayout mContainer;
	private LinearLayout shapContainer;
	/**
	 * Number of dots, one per group of three shops, rounded up; the scroll listener loops over
	 * this many children of shapContainer, so it must match what setData added.
	 */
	private int mShapPoint;
	/**
	 * Last array passed to setData; the card tap handlers read from it by index.
	 */
	private JSONArray mHotShopList;

	public LifeHotShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public LifeHotShopView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {

		mGroupView = (ViewGroup) ViewGroup.inflate(mContext, R.layout.unlinkage_life_shop_guide, this);

		myScrollView = (MyHorizontalScrollView) mGroupView.findViewById(R.id.myScrollView);
		mContainer = (LinearLayout) mGroupView.findViewById(R.id.scroll_container);
		shapContainer = (LinearLayout) mGroupView.findViewById(R.id.shap_container);

		myScrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {

				// The right end is reached when the scroll offset plus the visible width equals
				// the content child's measured width, e.g. 600 + 1080 = 1680. Positions in between
				// leave the dots unchanged.
				int scrollWidth = scrollView.getScrollX();
				int scrollViewWidth = scrollView.getWidth();
				int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredWidth();

				if ((scrollWidth + scrollViewWidth) == scrollViewMeasuredHeight) {
					System.out.println("滑动到了底部 scrollX=" + scrollWidth + "width=" + scrollViewWidth + "scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
					System.out.println("滑动到了底部 new X=" + x + "old X=" + oldx + "new Y=" + y + "old Y=" + oldy);
					// 滑到最右面的点点
					for (int i = 0; i < mShapPoint; i++) {
						if (i == mShapPoint - 1) {
							// The last dot gets the same drawable the first dot gets in setData,
							// and every other dot gets the alternate one.
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));
						} else {
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
						}
					}

				}
				// Checked separately from the right-end test, so content no wider than the view,
				// where both tests hold, ends with the first dot highlighted.
				if (x == 0) {
					// 滑到最左面的点点
					for (int i = 0; i < mShapPoint; i++) {
						if (i == 0) {
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));
						} else {
							shapContainer.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
						}
					}
				}
			}
		});

		mGroupView.findViewById(R.id.tvMore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, StoreHotListActivity.class));
			}
		});

		TextView tv_title = (TextView) mGroupView.findViewById(R.id.tvTitle);
		tv_title.setText(mContext.getString(R.string.store_hot_shop));
	}

	/**
	 * 为控件赋值
	 */
	public void setData(JSONArray Hotshoplist) {
		// The array must be non-null, because its length is read without a check.
		mHotShopList = Hotshoplist;
		shapContainer.removeAllViews();
		mContainer.removeAllViews();
		mShapPoint = 1;
		// Dot count is the shop count divided by three, rounded up: 7 shops give 7 / 3 + 1 = 3
		// dots, 6 shops give 2, and an empty array gives 0.
		if (mHotShopList.length() % 3 == 0) {
			mShapPoint = mHotShopList.length() / 3;
		} else {
			mShapPoint = mHotShopList.length() / 3 + 1;
		}

		for (int i = 0; i < mShapPoint; i++) {
			// 装shap 的容器
			View view = new View(mContext);
			view.setTag(i);
			// The 30x30 size is replaced by 12x12 below. Only the first dot lacks the 5 px left
			// gap, and it starts with the highlighted drawable.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 30);
			if (i > 0) {
				layoutParams.leftMargin = 5;
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan_p));
			} else {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_qiehuanyuan));
			}
			layoutParams.height = 12;
			layoutParams.width = 12;
			view.setLayoutParams(layoutParams);
			shapContainer.addView(view);
		}
		// With three shops or fewer, every card fits in one screen width, so the dots are hidden
		// even though they were created.
		if(mHotShopList.length() <= 3){
			shapContainer.setVisibility(View.GONE);
		} else {
			shapContainer.setVisibility(View.VISIBLE);	
		}

		// 装商家 的容器
		int itemwidth = (Utils.getScreenWidth(mContext) - Utils.dipToPixels(mContext, 20 * 2)) / 3;
		for (int i = 0; i < mHotShopList.length(); i++) {
			final int currentPosition = i;
			final ShopItemView shopItemView = new ShopItemView(mContext);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopItemView.mImgView.getLayoutParams();
			layoutParams.width = itemwidth;
			layoutParams.height = itemwidth / 3 * 2;

			if (i == Hotshoplist.length() - 1) {
				// 最后一个item右边留出间隙
				layoutParams.rightMargin = Utils.dipToPixels(mContext, 10);
			}

			shopItemView.mImgView.setLayoutParams(layoutParams);

			// Each entry must hold a shopId object; the name, image, isBusiness and the id used on
			// tap are all read from it.
			shopItemView.mTvView.setText(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("name"));
			ImageLoader.getInstance().displayImage(mHotShopList.optJSONObject(i).optJSONObject("shopId").optString("image"), shopItemView.mImgView, ImageLoaderConfigs.displayImageOptionsBg);

			int type = mHotShopList.optJSONObject(i).optJSONObject("shopId").optInt("isBusiness");

			// isBusiness values 7 and 8 hide the shadow overlay and 9 shows it; any other value
			// leaves the overlay as ShopItemView created it.
			switch (type) {
			case 8:

				shopItemView.imgShadow.setVisibility(View.GONE);
				break;
			case 7:
				shopItemView.imgShadow.setVisibility(View.GONE);
				break;
			case 9:
				shopItemView.imgShadow.setVisibility(View.VISIBLE);
				break;
			}
			mContainer.addView(shopItemView);

			shopItemView.setOnclickListener(new ShopItemView.OnclickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(mContext, StorePersonActivity.class);
					// currentPosition is captured per card, and the id is looked up in the field
					// at tap time.
					intent.putExtra("shopId", mHotShopList.optJSONObject(currentPosition).optJSONObject("shopId").optString("id"));
					mContext.startActivity(intent);
				}
			});

		}
	}
}
