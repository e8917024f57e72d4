/*
 * Multi-select list of fee items for a form. `setData` builds one checkable row per entry of the
 * "moreCost" JSON array string, and pre-checks rows whose id appears in "costItems". Each row's
 * view id is its item id. `OnItemClick` uses it to find the row and toggle its entry in
 * `mSelectMap`, which `getSelectMap` exposes to the caller as the live map.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可多选的费用项显示
 */

public class MultiFeesView extends FrameLayout {
    ViewGroup mGroupView;
    /**
     * Maps item id to fee value for each checked row; it is rebuilt by `setData` and changed by
     * row taps.
     */
    HashMap<Integer,Double>mSelectMap=new HashMap<>();

    public MultiFeesView(Context context) {
        super(context);
    }

    public MultiFeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFeesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void initView(Context context) {
        mGroupView = (ViewGroup) View.inflate(context, R.layout.group_mutil_select,this);
    }

    /**
     * 设置显示视图
     * @param itemObject 含 moreCostTitle、moreCost 与 costItems
     */
    public void setData(Context context, JSONObject itemObject) {
        // The map is cleared before the null check, so a null item leaves both the view and the
        // selection empty.
        removeAllViews();
        if (mSelectMap!=null){
            mSelectMap.clear();
        }
        if (itemObject == null) {
            return;
        }
        initView(context);
        ((TextView)mGroupView.findViewById(R.id.tv_name)).setText(itemObject.optString("moreCostTitle"));
        ((LinearLayout)mGroupView.findViewById(R.id.group_select)).removeAllViews();
        JSONArray arr=null;
        // "moreCost" holds a JSON array as a string. A parse failure, a missing key or an empty
        // array stops the build after the title is set.
        if (itemObject.has("moreCost"))
            try{
                arr=new JSONArray(itemObject.optString("moreCost"));
            }catch (Exception e){
                e.printStackTrace();
            }
        if (arr==null || arr.length()==0)return;
        String costItems=itemObject.optString("costItems");
        String[] costItemArr=null;
        // Only a value containing a comma is split, so "3,7" gives two ids; a single "3" takes the
        // single-id branch below.
        if (!Utils.isTextEmpty(costItems) && costItems.contains(",")){
            costItemArr=costItems.split(",");
        }
        JSONObject obj;
        ViewGroup group;
        for (int i=0;i<arr.length();i++){
            obj=arr.optJSONObject(i);
            if (obj!=null){
                group=(ViewGroup)View.inflate(context, R.layout.itemcell_multi_select,null);
                // The row's view id becomes the item id, or 0 when missing; clicks find their row
                // by this id.
                group.setId(obj.optInt("id",0));
                group.setOnClickListener(new OnItemClick(obj));
                ((TextView)group.findViewById(R.id.tv_item_name)).setText(obj.optString("key")+" \t¥" + new DecimalFormat("0.00").format(obj.optDouble("value")));
                ((LinearLayout)mGroupView.findViewById(R.id.group_select)).addView(group);
                if (costItemArr!=null && costItemArr.length>0){//多个已选项
                    for (int j=0;j<costItemArr.length;j++){
                        // Ids are compared as strings ignoring case, but the map key is the int
                        // id.
                        if (obj.optString("id").equalsIgnoreCase(costItemArr[j])){
                            mSelectMap.put(obj.optInt("id",0),obj.optDouble("value"));
                            group.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);

                        }
                    }
                }else{//单个已选项
                    if (!Utils.isTextEmpty(costItems) && obj.optString("id").equalsIgnoreCase(costItems)) {
                        mSelectMap.put(obj.optInt("id",0),obj.optDouble("value"));
                        group.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);
                    }
                }

            }
        }

    }
    /**
     * Returns the live map rather than a copy, so later taps change what the caller holds.
     */
    public HashMap<Integer,Double>getSelectMap(){
        return mSelectMap;
    }

    /**
     * Scans the rows for the first one whose view id equals this item's id, then toggles its map
     * entry and check drawable. With duplicate ids, only that first row changes.
     */
    class OnItemClick implements OnClickListener{
        JSONObject mObj;
        public OnItemClick(JSONObject obj){
            mObj=obj;
        }
        @Override
        public void onClick(View v) {
            if (null == mGroupView) {
                return;
            }
            ViewGroup group;
            for (int i=0;i<((LinearLayout)mGroupView.findViewById(R.id.group_select)).getChildCount();i++){
                 group=(ViewGroup) ((LinearLayout)mGroupView.findViewById(R.id.group_select)).getChildAt(i);
                if (mObj.optInt("id",0)==group.getId()){
                    if (mSelectMap.containsKey(group.getId())){
                        mSelectMap.remove(group.getId());
                        group.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_nor);
                    }else{
                        mSelectMap.put(mObj.optInt("id",0),mObj.optDouble("value"));
                        group.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);
                    }

                    return;
                }
            }
        }
    }

}
