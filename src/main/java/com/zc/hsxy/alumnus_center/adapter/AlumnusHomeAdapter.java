/*
 * Binds a JSONArray of items to list rows that each show an image, a name, a count and a relative
 * time. Which keys are read depends on isHome: home rows use logos, name, pageView and createDate,
 * and other rows use image, donationName, readNum and donationTime. setData swaps the whole array
 * and refreshes the list.
 */
package com.zc.hsxy.alumnus_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlumnusHomeAdapter extends ContentAdapter {

    /**
     * Starts empty, so the list shows no rows before setData is called.
     */
    JSONArray mDataList = new JSONArray();
    Context mContext;
    /**
     * Picks the key set used in getView; the one-argument constructor sets it to true.
     */
    boolean isHome = true;

    public AlumnusHomeAdapter(Context context) {
        mContext = context;
        isHome = true;
    }

    public AlumnusHomeAdapter(Context context, boolean isHome) {
        mContext = context;
        this.isHome = isHome;
    }

    public void setData(JSONArray dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentCommunity viewHolder; //list里的自定义组件
        if (convertView == null) {//判断组件是否重用
            viewHolder = new ContentCommunity();
            convertView = View.inflate(mContext, R.layout.activity_alumnus_center_cell, null);
            viewHolder.pic_iv = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.memberNumber_tv = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(viewHolder);//放入到标签中
        } else {
            viewHolder = (ContentCommunity) convertView.getTag();//得到标签
        }
        // Entries that are not JSON objects are skipped, so that row is returned as it was
        // inflated or recycled.
        JSONObject mJsonObject = mDataList.optJSONObject(position);
        if (mJsonObject != null) {
            if (isHome) {
                try {
                    // With "logos" absent the address is null, so the row shows the empty
                    // placeholder instead of a recycled row's picture.
                    JSONArray logos = mJsonObject.optJSONArray("logos");
                    ImageLoader.getInstance().displayImage(logos == null ? null : logos.optString(0), viewHolder.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.name_tv.setText(mJsonObject.optString("name"));
                // Counts are shown as plain integers, and a missing key shows 0.
                viewHolder.memberNumber_tv.setText(mJsonObject.optInt("pageView") + "");
                // The long time value is turned into relative text by Utils.friendlyTime; a
                // missing key passes 0.
                viewHolder.time_tv.setText(Utils.friendlyTime(mContext, mJsonObject.optLong("createDate")));
            } else {
                try {
                    ImageLoader.getInstance().displayImage(mJsonObject.optString("image"), viewHolder.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.name_tv.setText(mJsonObject.optString("donationName"));
                viewHolder.memberNumber_tv.setText(mJsonObject.optInt("readNum") + "");
                viewHolder.time_tv.setText(Utils.friendlyTime(mContext, mJsonObject.optLong("donationTime")));
            }
        }
        return convertView;
    }

    /**
     * Keeps the four row views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ContentCommunity {

        ImageView pic_iv;
        TextView name_tv;
        TextView time_tv;
        TextView memberNumber_tv;
    }
}
