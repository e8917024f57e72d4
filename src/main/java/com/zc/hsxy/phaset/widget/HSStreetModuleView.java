/*
 * Lays out four fixed image tiles and turns taps on them into store screens. initView sizes the
 * block from the screen width and gives every tile an OnItemClick listener. setModuleList loads
 * one image per tile from a JSON array and keeps the array for clicks, and setGoodsTypeList stores
 * a second array that tiles 2 to 4 forward as a string. Tile 1 always opens
 * StoreTodaySpecialActivity, even before any data is set.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreTodaySpecialActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetModuleView extends FrameLayout {
    /**
     * Parallel arrays: index i holds the clickable group and the image view of tile i, and both
     * loops assume exactly four entries.
     */
    public static final Integer[] groupIds = {R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4};
    public static final Integer[] moduleImgIds = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4};

    Context mContext;
    JSONArray mModuleList;
    JSONArray mGoodsTypeList;

    View mGroupView;

    public HSStreetModuleView(Context context) {
        super(context);
        initView(context);
    }

    public HSStreetModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mGroupView = ViewGroup.inflate(context, R.layout.group_newphase_hsstreet_module, null);
        // Block height is baseWidth plus two thirds of it plus 11 dp. For a 1080-pixel-wide screen
        // baseWidth = 1080 * 0.625 / 2 = 337.5 and baseHeight = 225, so the height is 562 pixels
        // plus 11 dp.
        double baseWidth = context.getResources().getDisplayMetrics().widthPixels * 0.625 / 2;
        double baseHeight = 2.0 / 3 * baseWidth;
        addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (baseWidth + baseHeight) + Utils.dipToPixels(context, 11), Gravity.CENTER));
        for (int i = 0; i < 4; i++) {
            // A new listener per tile, but OnItemClick keeps no state of its own and branches on
            // the tapped view's id.
            mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
        }
    }

    public void setGoodsTypeList(JSONArray types) {
        // Stored as given, null included; tiles 2 to 4 only open a screen when this holds at least
        // one element.
        mGoodsTypeList = types;
    }

    public void setModuleList(JSONArray data) {
        // Null or empty input changes nothing, leaving earlier images and click targets in place.
        if (null == data || data.length() == 0) {
            return;
        }
        mModuleList = data;

        for (int i = 0; i < 4; i++) {
            // Tiles past the end of the array, and null entries below, are still passed to
            // displayImage, with an empty address; with a two-element array tiles 3 and 4 take
            // this branch.
            if (i > data.length() - 1) {
                ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
                continue;
            }

            JSONObject json = data.optJSONObject(i);
            if (json == null) {
                ImageLoader.getInstance().displayImage("", (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
            } else {
                ImageLoader.getInstance().displayImage(json.optString("image"), (ImageView) mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
            }

        }
    }


    class OnItemClick implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Tile 1 passes this check even with no module list, since it reads nothing from it.
            if (v.getId() != R.id.group_1 && mModuleList == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.group_1:
                    mContext.startActivity(new Intent(mContext, StoreTodaySpecialActivity.class));
                    break;
                case R.id.group_2:
                    // Tiles 2–4 do nothing until setModuleList has run with a non-empty
                    // list. Tile 2 reads entry 1, tile 3 entry 2 and tile 4 entry 3; entry 0
                    // only supplies an image.
                    JSONObject json2 = mModuleList.optJSONObject(1);
                    if (json2 == null) {
                        return;
                    }
                    if (mGoodsTypeList == null || mGoodsTypeList.length() <= 0) {
                        return;
                    }
                    Intent intent2 = new Intent(mContext, StoreDetailActivity.class);
                    // optInt gives 0 when "nativeCode" is missing or not a number; the goods type
                    // array goes along as its JSON text under "Data".
                    intent2.putExtra("nativeCode", json2.optInt("nativeCode"));
                    intent2.putExtra("storeGoods", 1);
                    intent2.putExtra("Data", mGoodsTypeList.toString());
                    mContext.startActivity(intent2);
                    break;
                case R.id.group_3:
                    JSONObject json3 = mModuleList.optJSONObject(2);
                    if (json3 == null) {
                        return;
                    }
                    if (mGoodsTypeList == null || mGoodsTypeList.length() <= 0) {
                        return;
                    }
                    Intent intent3 = new Intent(mContext, StoreDetailActivity.class);
                    intent3.putExtra("nativeCode", json3.optInt("nativeCode"));
                    intent3.putExtra("storeGoods", 1);
                    intent3.putExtra("Data", mGoodsTypeList.toString());
                    mContext.startActivity(intent3);
                    break;
                case R.id.group_4:
                    JSONObject json4 = mModuleList.optJSONObject(3);
                    if (json4 == null) {
                        return;
                    }
                    if (mGoodsTypeList == null || mGoodsTypeList.length() <= 0) {
                        return;
                    }
                    Intent intent4 = new Intent(mContext, StoreDetailActivity.class);
                    intent4.putExtra("nativeCode", json4.optInt("nativeCode"));
                    intent4.putExtra("storeGoods", 1);
                    intent4.putExtra("Data", mGoodsTypeList.toString());
                    mContext.startActivity(intent4);
                    break;
            }

        }
    }
}
