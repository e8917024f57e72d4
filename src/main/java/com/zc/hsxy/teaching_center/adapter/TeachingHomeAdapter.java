/*
 * Shows a list of JSON items as rows, each with a picture, a name and a HomePageTypeBar. setData
 * swaps in a new array and redraws the list. getView reuses rows through a holder kept in the view
 * tag. It sizes each picture frame to a third of the screen width less 30 dp, loads the first logo
 * through the shared ImageLoader and passes the whole item to the type bar.
 */
package com.zc.hsxy.teaching_center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.HomePageTypeBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingHomeAdapter extends ContentAdapter {

    Context mContext;
    /**
     * Starts as an empty array, so getCount returns 0 until setData is called.
     */
    JSONArray mDataList = new JSONArray();

    public TeachingHomeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later changes to that array show
     * up on the next redraw.
     */
    public void setData(JSONArray dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderCommunity viewHolderCommunity;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_small, null);
            viewHolderCommunity = new ViewHolderCommunity();

            viewHolderCommunity.group_fl = (FrameLayout) convertView.findViewById(R.id.group_img);
            viewHolderCommunity.pic_iv = (ImageView) convertView.findViewById(R.id.img);
            viewHolderCommunity.name_tv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolderCommunity.homePageTypeBar_fl = (HomePageTypeBar) convertView.findViewById(R.id.view_typebar);

            convertView.setTag(viewHolderCommunity);
        } else {
            viewHolderCommunity = (ViewHolderCommunity) convertView.getTag();
        }

        JSONObject itemJson = mDataList.optJSONObject(position);
        // optJSONObject gives null when the entry is not an object; the row is then returned
        // without being rebound.
        if (itemJson == null) {
            return convertView;
        }

        JSONArray logos = itemJson.optJSONArray("logos");
        // The cast requires the picture frame's parent in the row layout to be a RelativeLayout.
        RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) viewHolderCommunity.group_fl.getLayoutParams();
        // If the screen is 1080 px wide and 30 dp comes to 90 px, each frame is (1080 - 90) / 3 =
        // 330 px wide, so three fit across.
        parames.width = (int) ((mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 30)) / 3f);
        viewHolderCommunity.group_fl.setLayoutParams(parames);

        // Only the first logo is shown; with no logos the address is empty and the image view shows
        // the empty placeholder.
        try {
            ImageLoader.getInstance().displayImage(logos == null ? null : logos.optString(0), viewHolderCommunity.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolderCommunity.name_tv.setText(itemJson.optString("name"));
        viewHolderCommunity.homePageTypeBar_fl.setData(itemJson);
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and reused on every later
     * bind.
     */
    class ViewHolderCommunity {
        FrameLayout group_fl;
        ImageView pic_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }
}
