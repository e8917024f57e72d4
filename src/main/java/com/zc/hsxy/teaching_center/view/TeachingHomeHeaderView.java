/*
 * Builds a header with a banner and a grid of service entries, each filled from a JSON array
 * supplied by its owner. initView inflates the layout into this frame and sets the banner height.
 * It also wires the grid's adapter and click handler, both of which read the shared mDataList.
 * setGridViewList swaps that array and redraws the grid, while setBannerList passes its list to
 * the banner and hides the banner when the list is empty. Tapping a grid entry hands that entry's
 * JSON object to DataLoader.openNativeOrThirdWeb.
 */
package com.zc.hsxy.teaching_center.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingHomeHeaderView extends FrameLayout {

    BannerView mBannerView;
    StaticGridView mServiceView;
    View mGroupView;
    JSONArray mDataList;
    ContentAdapter mGridAdapter;
    Context mContext;

    public TeachingHomeHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TeachingHomeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this as the root, the layout is attached to this view and the root itself is
        // returned, so mGroupView is this header.
        mGroupView = View.inflate(context, R.layout.activity_alumnus_home_headerview, this);
        //BannerView相关处理
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(0);
        // The cast requires the banner's parent in the layout to be a LinearLayout; only the
        // height is changed.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        layoutParams.height = Utils.realUnlinkageBannerHeight(context);
        mBannerView.setLayoutParams(layoutParams);

        //功能表
        mServiceView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        // The adapter is kept in mGridAdapter so that setGridViewList can tell it to redraw.
        mServiceView.setAdapter(mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                if (mDataList != null && mDataList.length() > 0) {
                    return mDataList.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // There is no holder, so each bind looks up the icon and the name again inside the
                // recycled cell.
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service_type, null);
                }
                JSONObject object = mDataList.optJSONObject(position);
                if (object != null) {
                    ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView) convertView.findViewById(R.id.imageview_icon), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    ((TextView) convertView.findViewById(R.id.tv_name)).setText(object.optString("name"));
                }
                return convertView;
            }
        });
        mServiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap arriving before any list is set or after an empty list was
                // set.
                if (mDataList == null || mDataList.length() == 0) {
                    return;
                }
                JSONObject object = mDataList.optJSONObject(position);
                if (object == null) {
                    return;
                }
                DataLoader.getInstance().openNativeOrThirdWeb(mContext, object, false);
            }
        });
    }

    public void setBannerList(JSONArray bannerList) {
        if (mBannerView != null) {
            mBannerView.setData(bannerList);
            // The banner gets the list first, even when it is null or empty, and is then hidden in
            // that case.
            if (bannerList == null || bannerList.length() == 0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            } else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so the field is written through this.
     */
    public void setGridViewList(JSONArray mDataList) {
        this.mDataList = mDataList;
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    public BannerView getBannerView() {
        return mBannerView;
    }

    public StaticGridView getServiceView() {
        return mServiceView;
    }
}
