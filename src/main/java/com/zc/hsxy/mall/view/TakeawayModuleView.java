/*
 * Shows the takeaway quick-entry items as a grid. setData stores a JSONArray and refreshes the
 * adapter, which builds one cell per element showing its image and name. Tapping a cell opens
 * StoreHotListActivity with that element's id. The adapter and the click listener both read
 * mDataList when they run, so the grid follows the last array given to setData.
 */
package com.zc.hsxy.mall.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreHotListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外卖快捷入口
 */
public class TakeawayModuleView extends FrameLayout {
    Context mContext;
    ViewGroup mGroupView;
    StaticGridView mGridView;
    ContentAdapter mGridAdapter;
    /**
     * Shared by the adapter and the click listener; it is null until setData is called, and a null
     * or empty list gives a grid with no cells.
     */
    JSONArray mDataList;

    public TakeawayModuleView(Context context) {
        super(context);
        initView(context);
    }

    public TakeawayModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TakeawayModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        mGroupView = (ViewGroup) ViewGroup.inflate(mContext,
                R.layout.view_takeaway_module, this);
        mGridView = (StaticGridView)mGroupView.findViewById(R.id.gridview);
        mGridAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                if(mDataList!=null && mDataList.length()>0){
                    return mDataList.length();
                }
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, and only their image and name are rewritten.
                if(convertView == null){
                    convertView = ViewGroup.inflate(mContext,R.layout.itemcell_takeaway_module,null);
                }
                JSONObject obj = mDataList.optJSONObject(position);
                if(obj!=null){
                    // optString returns an empty string for a missing key, so a cell is still
                    // shown with an empty image URL or name.
                    ImageLoader.getInstance().displayImage(obj.optString("image"),(ImageView)convertView.findViewById(R.id.img),
                            ImageLoaderConfigs.displayImageOptionsRoundServices);
                    ((TextView)convertView.findViewById(R.id.tv_name)).setText(obj.optString("name"));
                }
                return convertView;
            }
        };
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = mDataList.optJSONObject(position);
                if(obj!=null){
                    Intent i = new Intent(mContext, StoreHotListActivity.class);
                    // The id is sent as a string extra under the key id; an element without id
                    // sends an empty string.
                    i.putExtra("id",obj.optString("id"));
                    mContext.startActivity(i);
                }
            }
        });
    }

    public void setData(JSONArray dataList){
        this.mDataList = dataList;
        // Only the reference is stored, so later changes made to the same array appear at the next
        // refresh.
        mGridAdapter.notifyDataSetChanged();
    }
}
