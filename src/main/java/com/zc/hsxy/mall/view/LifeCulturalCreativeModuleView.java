/*
 * Shows three fixed image slots for cultural-creative entries and opens a page when one is tapped.
 * initView sizes the block from the screen width and attaches one click handler to each of the
 * three slot groups. setModuleList stores the array and loads images for entries 0 to 2. A slot
 * with no entry is given an empty image address. A tap maps the slot to its entry and opens the
 * page for the entry's type. Type 0 needs the extra types from setMoreType.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展会 文创模块
 */
public class LifeCulturalCreativeModuleView extends FrameLayout {

    /**
     * These arrays are parallel: slot i uses groupIds[i], moduleImgIds[i] and module entry i.
     */
    public static final Integer[] groupIds = {R.id.group_1, R.id.group_2, R.id.group_3};
    public static final Integer[] moduleImgIds = {R.id.image_1, R.id.image_2, R.id.image_3};

    Context mContext;
    ViewGroup mGroupView;
    JSONArray mModuleList;
    JSONArray mMoreType;

    public LifeCulturalCreativeModuleView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LifeCulturalCreativeModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LifeCulturalCreativeModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = (ViewGroup) View.inflate(mContext, R.layout.group_unlinkage_cultural_creative_module, this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGroupView.findViewById(R.id.group_0).getLayoutParams();
        // 按屏幕宽度和固定比例计算模块高度
        layoutParams.height = (int) ((context.getResources().getDisplayMetrics().widthPixels - 26 - 8) * 0.5102639296187683 * 0.9022988505747126) + Utils.dipToPixels(mContext, 10);
        mGroupView.findViewById(R.id.group_0).setLayoutParams(layoutParams);
        for (int i = 0; i < 3; i++) {
            // Each group gets its own listener instance, and the listener uses the view id to find
            // the slot.
            mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
        }
    }

    public void setModuleList(JSONArray moduleList) {
        // A null or empty list changes nothing, so the earlier images and stored list stay as they
        // were.
        if (moduleList == null || moduleList.length() == 0) {
            return;
        }
        mModuleList = moduleList;
        JSONObject jsonObject;
        for (int i = 0; i < 3; i++) {
            // The test is <= rather than <. For 2 entries, i = 2 still reaches optJSONObject(2),
            // which returns null, so that slot goes through the null branch.
            if (i <= moduleList.length()) {
                jsonObject = moduleList.optJSONObject(i);
                if (jsonObject == null) {
                    ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                } else {
                    ImageLoader.getInstance().displayImage(jsonObject.optString("image"), (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                }
            } else {
                ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
            }
        }
    }

    public void setMoreType(JSONArray moreType) {
        mMoreType = moreType;
    }

    private void onclickStartActivity(JSONObject itemData) {
        Intent intent = null;
        // Only types 0 and 2 open a page, and any other type leaves the intent null so the tap
        // does nothing. nativeCode is read as an int for type 0 and as a string for type 2.
        switch (itemData.optInt("type")) {
            case 0://商品
                intent = new Intent(mContext, StoreDetailActivity.class);
                intent.putExtra("nativeCode",  itemData.optInt("nativeCode"));
                intent.putExtra("storeGoods", 1);
                // setMoreType must have been given a non-null array before a type-0 tap, because
                // toString is called on it.
                intent.putExtra("Data", mMoreType.toString());
                // 广告列表跳转
                intent.putExtra("advertType", "advertType");
                break;
            case 2://商家
                intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
                intent.putExtra("shopId", itemData.optString("nativeCode"));
                // 广告列表跳转
                intent.putExtra("advertType", "advertType");
                break;
        }
        if (intent != null) {
            mContext.startActivity(intent);
        }

    }


    class OnItemClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mModuleList == null) {
                return;
            }
            JSONObject data = null;
            // group_1, group_2 and group_3 map to entries 0, 1 and 2. A slot without an entry
            // gives null and the tap is ignored.
            switch (v.getId()) {
                case R.id.group_1:
                    data = mModuleList.optJSONObject(0);
                    break;
                case R.id.group_2:
                    data = mModuleList.optJSONObject(1);
                    break;
                case R.id.group_3:
                    data = mModuleList.optJSONObject(2);
                    break;
            }
            if (mModuleList != null && data != null) {
                onclickStartActivity(data);
            }
        }
    }

}
