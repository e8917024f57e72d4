/*
 * Builds a header made of a banner carousel above a grid of service entries, inflated into this
 * frame when it is constructed. Both constructors call initView, which sizes the banner from a
 * computed height and attaches an anonymous adapter that reads mDataList directly. Callers supply
 * data afterwards: setBannerList passes its array to the banner and hides the banner when the
 * array is empty, while setGridViewList replaces mDataList and refreshes the grid. Tapping a grid
 * cell passes that item's JSON object to the data loader to open it.
 */
package com.zc.hsxy.alumnus_center.view;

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
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一期校友中心头部view
 */
public class AlumnusHomeHeaderView extends FrameLayout {

    Context mContext;
    BannerView mBannerView;// 一期学校品牌&服务
    StaticGridView mServiceView;
    /**
     * Backing array for the service grid; it stays null until setGridViewList is called, and the
     * adapter reports zero cells until then.
     */
    JSONArray mDataList;
    View mGroupView;
    ContentAdapter mGridAdapter;
    private AlumnusCenterHomeServiceListener serviceListener;//服务点击监听器

    /**
     * Callback contract that receives a TaskType when a service is tapped.
     */
    public interface AlumnusCenterHomeServiceListener {
        void serviceClick(TaskType taskType);
    }


    public AlumnusHomeHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AlumnusHomeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Because this view is passed as the root, the layout is attached here and mGroupView is
        // this frame, so the lookups below search the inflated children.
        mGroupView = inflate(context, R.layout.activity_alumnus_home_headerview, this);
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(0);//一期
        //重写banner高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        params.height = Utils.realUnlinkageBannerHeight(context);
        mBannerView.setLayoutParams(params);
        mServiceView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mServiceView.setAdapter(mGridAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                // A null or empty list yields zero cells, so getView is never reached before data
                // arrives.
                if (mDataList == null || mDataList.length() <= 0)
                    return 0;
                return mDataList.length();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled: a non-null convertView is reused and only its icon and name
                // are rebound.
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service_type, null);
                }
                JSONObject data = mDataList.optJSONObject(position);
                // Entries that are not JSON objects return the cell without binding anything.
                if (data != null) {
                    ImageLoader.getInstance().displayImage(data.optString("image"), (ImageView) convertView.findViewById(R.id.imageview_icon), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    tv_name.setText(data.optString("name"));
                }
                return convertView;
            }
        });
        mServiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Guards again because a click can arrive after the list has been replaced with
                // null or an empty array.
                if (mDataList == null || mDataList.length() == 0) return;
                JSONObject data = mDataList.optJSONObject(position);
                if (data == null) return;
                // Forwards the whole item object to the data loader rather than a single field.
                DataLoader.getInstance().openNativeOrThirdWeb(mContext, data, false);
            }
        });
    }

    /**
     * 设置轮播图列表
     *
     * @param bannerList 轮播图数据
     */
    public void setBannerList(JSONArray bannerList) {
        if (mBannerView != null) {
            mBannerView.setData(bannerList);

            // The banner is set to GONE for null or empty input and to VISIBLE otherwise, so a
            // later non-empty call makes it visible again.
            if (bannerList == null || bannerList.length() == 0) {
                Utils.setViewStatus(mBannerView, View.GONE);
            } else {
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            }
        }
    }

    /**
     * 设置服务列表
     *
     * @param list 数据
     */
    public void setGridViewList(JSONArray list) {
        // The array is kept by reference, and notifyDataSetChanged makes the grid query getCount
        // and getView again.
        mDataList = list;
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

    /**
     * 设置服务类型监听器
     */
    public void setAlumnusCenterHomeServiceListener(AlumnusCenterHomeServiceListener l) {
        this.serviceListener = l;
    }

}
