/*
 * Shows a fixed block of three tappable module tiles whose images come from entries 1 to 3 of a
 * module list, and opens a screen chosen by an entry's type when its tile is tapped. The module
 * list and a goods type list are kept in fields set by separate calls. A tap does nothing until
 * both are set and the type list is non-empty. Both static id arrays keep slot 0 as a placeholder,
 * so tile i, image i and list index i share the same number.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同城模块
 * 
 */
public class LifeModuleView extends FrameLayout {

	Context mContext;
	ViewGroup mGroupView;

	public LifeModuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LifeModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LifeModuleView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_unlinkage_life_module, this);

		LayoutParams params = (LayoutParams) mGroupView.findViewById(R.id.group_0).getLayoutParams();
		// 高度按屏幕宽度的固定比例计算
		params.height = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.450980392156863);
		mGroupView.findViewById(R.id.group_0).setLayoutParams(params);

		// Starts at 1 because index 0 of groupIds is a placeholder; group_0 gets no listener.
		for (int i = 1; i < 4; i++) {
			mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
		}
	}

	/***
	 * dialog展开节点类型数据
	 * 
	 * @param goodsTypeList
	 */
	public void setGoodsTypeList(JSONArray goodsTypeList) {
		// Only stored here. It is passed on as a string when a type 0 module is opened, and every
		// tap requires it to be non-empty.
		mGoodsTypeList = goodsTypeList;
	}

	JSONArray mModuleList;
	JSONArray mGoodsTypeList;

	/**
	 * 
	 * @param moduleList
	 *            - 栏目列表 mainTitle - 栏目名称 image - 栏目图片 subTitle - 副标题 type - 栏目节点类型（0
	 *            -- 商品节点 1 -- 商家节点 2 -- 商家商品节 3 -- 连接)
	 */
	public void setModuleList(JSONArray moduleList) {
		// A null or empty list returns early and keeps the previous list and images.
		if (moduleList == null || moduleList.length() == 0) {
			return;
		}

		mModuleList = moduleList;
		for (int i = 1; i < 4; i++) {
			// Slot i reads list index i, so index 0 is never shown here. A list of length 2 fills
			// slot 1 from index 1 and gives slots 2 and 3 an empty address, the same as for a
			// non-object entry.
			if (i > moduleList.length() - 1) {
				ImageLoader.getInstance().displayImage("", ((ImageView) mGroupView.findViewById(moduleImgIds[i])), ImageLoaderConfigs.displayImageOptionsBg);
			} else {
				JSONObject obj = moduleList.optJSONObject(i);
				if (obj == null) {
					ImageLoader.getInstance().displayImage("", ((ImageView) mGroupView.findViewById(moduleImgIds[i])), ImageLoaderConfigs.displayImageOptionsBg);
				} else {
					ImageLoader.getInstance().displayImage(obj.optString("image"), ((ImageView) mGroupView.findViewById(moduleImgIds[i])), ImageLoaderConfigs.displayImageOptionsBg);
				}
			}
		}
	}

	public static final Integer[] groupIds = new Integer[] { 0, R.id.group_1, R.id.group_2, R.id.group_3 };
	public static final Integer[] moduleImgIds = new Integer[] { 0, R.id.image_1, R.id.image_2, R.id.image_3 };

	class OnItemClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			JSONObject module = null;
			if (mModuleList == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.group_1:
				module = mModuleList.optJSONObject(1);
				// All three cases apply the same check, even for module types that never use the
				// goods type list.
				if (module != null && mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					jump(module);
				}
				break;
			case R.id.group_2:
				module = mModuleList.optJSONObject(2);
				if (module != null && mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					jump(module);
				}
				break;
			case R.id.group_3:
				module = mModuleList.optJSONObject(3);
				if (module != null && mGoodsTypeList != null && mGoodsTypeList.length() > 0) {
					jump(module);
				}
				break;
			}
		}
	}

	private void jump(JSONObject module) {
		Intent intent = null;
		// optInt returns 0 for a missing or non-numeric type, so such an entry opens the goods
		// screen. nativeCode is read as an int for type 0 but as a string for types 1 and 2. Types
		// outside 0 to 3 leave the intent null, and the tap does nothing.
		switch (module.optInt("type")) {
		case 0:
			intent = new Intent(mContext, StoreDetailActivity.class);
			intent.putExtra("nativeCode", module.optInt("nativeCode"));
			intent.putExtra("storeGoods", 1);
			intent.putExtra("Data", mGoodsTypeList.toString());
			break;
		case 1:
			intent = new Intent(mContext, StorePersonActivity.class);
			intent.putExtra("shopId", module.optString("nativeCode"));
			break;
		case 2:
			intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
			intent.putExtra("shopId", module.optString("nativeCode"));
			break;
		case 3:
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url", module.optString("targetUrl"));
			break;
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
}
