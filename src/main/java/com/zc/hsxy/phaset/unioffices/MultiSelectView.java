/*
 * Builds a titled list of toggleable rows from a JSON object and tracks which rows are checked,
 * keyed by each item's id. setData must run before any row exists: it clears the view and the
 * selection, inflates the group layout into this frame, adds one row per item and seeds the map
 * from each item's checked flag. Each row carries an OnItemClick holding its item, which flips
 * that id's map entry and swaps the check background. getSelectMap returns the same map instance,
 * so callers see later toggles.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiSelectView extends FrameLayout {

	/**
	 * Set only by initView, so it stays null until setData gets a non-null object; onClick returns
	 * early while it is null.
	 */
	ViewGroup mGroupView;
	HashMap<Integer, String> mSelectMap = new HashMap<Integer, String>();

	public MultiSelectView(Context context) {
		super(context);
	}
	
	public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public MultiSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initView(Context context){
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_mutil_select,this);
	}
	
	public void setData(Context context, JSONObject obj){
		this.removeAllViews();
		if(mSelectMap != null)
			mSelectMap.clear();
		if(obj == null)
			return;
		
		initView(context);
		
		String name = obj.optString("name");
		// When the object marks itself required, a suffix string from resources is appended to the
		// title.
		if(obj.optBoolean("isRequired", false)){
			name += context.getResources().getString(R.string.text_need_full);
		}
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		
		((LinearLayout)mGroupView.findViewById(R.id.group_select)).removeAllViews();
		JSONArray arr = obj.optJSONArray("items");
		if(arr != null && arr.length() != 0){
			for(int i = 0; i < arr.length(); i++){
				JSONObject itemObj = arr.optJSONObject(i);
				if(itemObj != null){
					ViewGroup item = (ViewGroup) View.inflate(context, R.layout.itemcell_multi_select, null);
					// Row ids come from the item's id, 0 when absent; the map is keyed by this id,
					// so items sharing an id share one map entry.
					item.setId(itemObj.optInt("id", 0));
					item.setOnClickListener(new OnItemClick(itemObj));
					((TextView)item.findViewById(R.id.tv_item_name)).setText(itemObj.optString("name"));
					((LinearLayout)mGroupView.findViewById(R.id.group_select)).addView(item);
					
					if(itemObj.optBoolean("checked",false)){
						mSelectMap.put(item.getId(), itemObj.optString("name"));
						item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);
					}else{
						item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_nor);
					}
				}
			}
		}
	}
	
	public HashMap<Integer, String> getSelectMap(){
		return mSelectMap;
	}
	
	class OnItemClick implements OnClickListener{
		JSONObject mObj;
		public OnItemClick(JSONObject obj) {
			mObj = obj;
		}
		
		@Override
		public void onClick(View v) {
			if(mGroupView == null)
				return;
			for(int i = 0; i < ((LinearLayout)mGroupView.findViewById(R.id.group_select)).getChildCount(); i++){
				ViewGroup item = (ViewGroup) ((LinearLayout)mGroupView.findViewById(R.id.group_select)).getChildAt(i);
				// The scan stops at the first row whose id matches the clicked item's id, so with
				// duplicate ids only that first row toggles.
				if(mObj.optInt("id", 0) == item.getId()){
					if(mSelectMap.containsKey(item.getId())){
						mSelectMap.remove(item.getId());
						item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_nor);
					}else{
						mSelectMap.put(item.getId(), mObj.optString("name"));
						item.findViewById(R.id.view_check).setBackgroundResource(R.drawable.select_yes);
					}
					return;
				}
			}
		}
	}
}
