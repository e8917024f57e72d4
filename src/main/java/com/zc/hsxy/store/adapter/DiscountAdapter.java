/*
 * Lists the discount options for an order, one row per JSON object. Each row is classed by the
 * first key it holds, checked in the order fullDiscount, discount, isFirst. getItem and getView
 * use the same order, so a row's type and its label agree. discountPosition holds the selected row
 * (0 by default), which getView marks with a red or grey check icon. The order object given to the
 * constructor is kept only so that getObj can return it.
 */
package com.zc.hsxy.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountAdapter extends ContentAdapter {
    private final Activity                  mActivity;
    private JSONArray mReduceArr;
    private JSONObject                      mObj;
    /**
     * Selected row index; it starts at 0, so the first discount is checked until
     * setCurrentPosition changes it.
     */
    private int discountPosition=0;

    public DiscountAdapter(JSONArray arr, Activity activity, JSONObject order_obj) {
        mReduceArr = arr;
        mActivity = activity;
        mObj = order_obj;
    }

    @Override
    public int getCount() {
        // A null or empty array both give zero rows.
        if (mReduceArr != null && mReduceArr.length() > 0) {
            return mReduceArr.length();
        } else {
            return 0;
        }
    }

    public JSONObject getObj() {
        return mObj;
    }

    /**
     * i must be within the array, since optJSONObject returns null for an index out of range and
     * optString is then called on it.
     */
    public String getItemString(int i , String key) {
        return mReduceArr.optJSONObject(i).optString(key);
    }


    @Override
    public DiscountType getItem(int position) {
        // An object with both fullDiscount and discount counts as FullDiscount, because that key
        // is tested first.
        JSONObject obj= mReduceArr.optJSONObject(position);
        if(obj==null){
            return DiscountType.NoDiscount;
        }else if(obj.has("fullDiscount")) {
            return DiscountType.FullDiscount;
        }else if(obj.has("discount")) {
            return DiscountType.Discount;
        }else if (obj.has("isFirst")) {
            return DiscountType.IsFirst;

        }else return DiscountType.NoDiscount;
    }

    /**
     * Only stores the index. Rows show the new selection the next time getView runs for them.
     */
    public void setCurrentPosition(int position){
        discountPosition=position;
    }

    public int getCurrentPosition(){
        return discountPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView=View.inflate(mActivity, R.layout.store_check_order_discount_listcell, null);
        }
        JSONObject obj=mReduceArr.optJSONObject(position);
        // Each label is a fixed string, and the amount is the key's raw string after the
        // reduce-money prefix, e.g. "5" for fullDiscount 5.
        if(obj.has("fullDiscount")) {

            ((TextView)convertView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.store_check_order_reduce));
            ((TextView)convertView.findViewById(R.id.tvNum)).setText(mActivity.getString(R.string.money_sigh_reduce)+obj.optString("fullDiscount"));

        }else if(obj.has("discount")) {

            ((TextView)convertView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.store_check_order_discount));
            ((TextView)convertView.findViewById(R.id.tvNum)).setText(mActivity.getString(R.string.money_sigh_reduce)+obj.optString("discount"));
        }else if(obj.has("isFirst")) {
            ((TextView)convertView.findViewById(R.id.tvName)).setText(mActivity.getString(R.string.rl_goods_new_custom));
            ((TextView)convertView.findViewById(R.id.tvNum)).setText(mActivity.getString(R.string.money_sigh_reduce)+obj.optString("isFirst"));
        }

        if(discountPosition==position) {
            ((CheckBox) convertView.findViewById(R.id.checkBox)).setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.ico_gou_hong));
        }else {
            ((CheckBox) convertView.findViewById(R.id.checkBox)).setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.ico_gou_hui));
        }
        // With a single discount there is nothing to choose, so the check box is hidden
        if(mReduceArr.length()<=1){
            // The name keeps a 14 dp left margin in place of the hidden check box.
            convertView.findViewById(R.id.checkBox).setVisibility(View.GONE);
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ((TextView)convertView.findViewById(R.id.tvName)).getLayoutParams();
            linearParams.leftMargin=Utils.dipToPixels(mActivity,14);
            ((TextView)convertView.findViewById(R.id.tvName)).setLayoutParams(linearParams);
        }else{
            // Rows are recycled, so the visible check box and zero margin must be set again here.
            convertView.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ((TextView)convertView.findViewById(R.id.tvName)).getLayoutParams();
            linearParams.leftMargin=0;
            ((TextView)convertView.findViewById(R.id.tvName)).setLayoutParams(linearParams);
        }
        return convertView;
    }
    public  enum DiscountType{
        FullDiscount,Discount,IsFirst,NoDiscount
    }
}
