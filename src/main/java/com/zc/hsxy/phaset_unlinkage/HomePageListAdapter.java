/*
 * Feeds a list view from a JSON array of home page items, choosing one of four row layouts for
 * each item. getItemViewType maps an item's ownerResource code, and for posts and info items its
 * styleCode, to a layout index. getView inflates that layout when it has no view to reuse, keeps
 * the row's widgets in a holder stored as the view tag, and reads that holder back when a recycled
 * view returns. setData replaces the whole array and redraws the list.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageListAdapter extends ContentAdapter {
	
	/**
	 * Values of an item's ownerResource field; Vote and Survey end up on the same small layout as
	 * any unlisted code.
	 */
	public static final int OwnerResource_Community = 2;//圈子
	public static final int OwnerResource_Activity = 3;//活动
	public static final int OwnerResource_Info = 4;//校园资讯
	public static final int OwnerResource_Service = 5;//服务详情
	public static final int OwnerResource_Post = 9;//校园K吧，问答
	public static final int OwnerResource_Tybs = 19;//天翼手机营业厅
	public static final int OwnerResource_Vote = 22;//微投票
	public static final int OwnerResource_Survey = 23;//问卷调查
	
	/**
	 * Row layout indexes; they must stay within 0 to OwnerResource_TypeNum - 1 because the list
	 * uses them to pick recycling pools.
	 */
	public static final int OwnerResource_Type_Community = 0;
	public static final int OwnerResource_Type_OnePic_Small = 1;
	public static final int OwnerResource_Type_OnePic_Big = 2;
	public static final int OwnerResource_Type_ThreePic = 3;
	public static final int OwnerResource_TypeNum = 4;
	
	Context mContext;
	JSONArray mDataList;
	
	public HomePageListAdapter(Context context){
		mContext = context;
	}
	
	public void setData(JSONArray list){
		mDataList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(mDataList == null || mDataList.length() == 0) return 0;
		else return mDataList.length();
	}
	
	@Override
	public int getItemViewType(int position) {
		// With no data, every position is treated as the small single-picture layout.
		if(mDataList == null || mDataList.length() == 0) return OwnerResource_Type_OnePic_Small;
		
		JSONObject obj = mDataList.optJSONObject(position);
		// An item without ownerResource, or a position with no JSON object, falls back to the
		// small layout; optInt's default of 1 applies only when the value can't be read as a
		// number, and 1 then reaches the default branch.
		if(obj == null || !obj.has("ownerResource")) return OwnerResource_Type_OnePic_Small;
		int type = obj.optInt("ownerResource", 1);
		switch(type){
		case OwnerResource_Community:
			return OwnerResource_Type_Community;
		// Posts use three pictures only when styleCode is 3; any other style, such as 1 or a
		// missing value read as 0, gets one small picture.
		case OwnerResource_Post:{
			type = obj.optInt("styleCode", 0);
			if(type != 3) return OwnerResource_Type_OnePic_Small;
			else return OwnerResource_Type_ThreePic;
		}
		case OwnerResource_Activity:
		case OwnerResource_Service:
		case OwnerResource_Tybs:
			return OwnerResource_Type_OnePic_Big;
		// Info items: styleCode 2 gives the big picture, 3 the three-picture row, and anything
		// else, 1 included, the small picture.
		case OwnerResource_Info:{
			type = obj.optInt("styleCode", 0);
			if(type == 1) return OwnerResource_Type_OnePic_Small;
			else if(type == 2) return OwnerResource_Type_OnePic_Big;
			else if(type == 3) return OwnerResource_Type_ThreePic;
			else return OwnerResource_Type_OnePic_Small;
		}
		case OwnerResource_Vote:
		case OwnerResource_Survey:{
			return OwnerResource_Type_OnePic_Small;
		}
		default :
			return OwnerResource_Type_OnePic_Small;
		}
	}
	

	@Override
	public int getViewTypeCount(){
		// Must equal the number of layout indexes so that each value getItemViewType returns has
		// its own recycle pool.
		return OwnerResource_TypeNum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);
		
		ViewHolderCommunity vhCommunity = null;
		ViewHolderOnePic_Small vhOnePic_Small = null;
		ViewHolderOnePic_Big vhOnePic_Big = null;
		ViewHolderThreePic vhThreePic =  null;
		// A new row is built only when no view is offered for reuse; the holder saved as the tag
		// spares repeated findViewById calls on later binds.
		if(view == null) {
			switch(type){
			case OwnerResource_Type_Community:{
				view = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_community, null);
				vhCommunity = new ViewHolderCommunity();
				vhCommunity.pic_iv = (ImageView) view.findViewById(R.id.img);
				vhCommunity.name_tv = (TextView) view.findViewById(R.id.tv_name);
				vhCommunity.memberNumber_tv = (TextView) view.findViewById(R.id.tv_num);
				vhCommunity.createDate_tv = (TextView) view.findViewById(R.id.tv_date);
				vhCommunity.type_tv = (TextView) view.findViewById(R.id.tv_type);
				view.setTag(vhCommunity);
				break;
			}
			case OwnerResource_Type_OnePic_Small:{
				view = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_small, null);
				vhOnePic_Small = new ViewHolderOnePic_Small();
				vhOnePic_Small.group_fl = (FrameLayout) view.findViewById(R.id.group_img);
				vhOnePic_Small.pic_iv = (ImageView) view.findViewById(R.id.img);
				vhOnePic_Small.name_tv = (TextView) view.findViewById(R.id.tv_name);
				vhOnePic_Small.homePageTypeBar_fl = (HomePageTypeBar) view.findViewById(R.id.view_typebar);
				view.setTag(vhOnePic_Small);
				break;
			}
			case OwnerResource_Type_OnePic_Big:{
				view = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_onepic_big, null);
				vhOnePic_Big = new ViewHolderOnePic_Big();
				vhOnePic_Big.pic_iv = (ImageView) view.findViewById(R.id.img);
				vhOnePic_Big.name_tv = (TextView) view.findViewById(R.id.tv_name);
				vhOnePic_Big.homePageTypeBar_fl = (HomePageTypeBar) view.findViewById(R.id.view_typebar);
				view.setTag(vhOnePic_Big);
				break;
			}
			case OwnerResource_Type_ThreePic:{
				view = View.inflate(mContext, R.layout.itemcell_unlinkage_homepage_type_threepic, null);
				vhThreePic = new ViewHolderThreePic();
				vhThreePic.name_tv = (TextView) view.findViewById(R.id.tv_name);
				vhThreePic.homePageTypeBar_fl = (HomePageTypeBar) view.findViewById(R.id.view_typebar);
				vhThreePic.pic1_iv = (ImageView) view.findViewById(R.id.img_1);
				vhThreePic.pic2_iv = (ImageView) view.findViewById(R.id.img_2);
				vhThreePic.pic3_iv = (ImageView) view.findViewById(R.id.img_3);
				view.setTag(vhThreePic);
				break;
			}
			}
		}else {
			// A recycled view is cast to the holder for the current type, which relies on the list
			// returning views from the pool of the same type.
			switch(type){
			case OwnerResource_Type_Community:{
				vhCommunity = (ViewHolderCommunity) view.getTag();
			}break;
			case OwnerResource_Type_OnePic_Small:{
				vhOnePic_Small = (ViewHolderOnePic_Small) view.getTag();
			}break;
			case OwnerResource_Type_OnePic_Big:{
				vhOnePic_Big = (ViewHolderOnePic_Big) view.getTag();
			}break;
			case OwnerResource_Type_ThreePic:{
				vhThreePic = (ViewHolderThreePic) view.getTag();
			}
			}
		}
		
		JSONObject itemObj = mDataList.optJSONObject(position);
		// A position that isn't a JSON object returns the row without binding anything new to it.
		if(itemObj == null) return view;
		
		JSONArray picList = itemObj.optJSONArray("logos");
		// Without logos, a three-entry array of empty strings is built so that indexes 0 to 2,
		// read by the layouts below, all exist.
		if(picList == null || picList.length() == 0) {
			picList = new JSONArray();
			picList.put("");
			picList.put("");
			picList.put("");
		}
		
		switch(type){
		case OwnerResource_Type_Community:{
			try {
				ImageLoader.getInstance().displayImage(picList.optString(0), vhCommunity.pic_iv, ImageLoaderConfigs.displayImageOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
			vhCommunity.type_tv.setText(R.string.unlinkage_hometype_community);
			vhCommunity.name_tv.setText(itemObj.optString("name"));
			vhCommunity.memberNumber_tv.setText(itemObj.optString("memberNumber"));
			// The creation-time string is a format template; the friendly time for createDate,
			// read with optLong and defaulting to 0, fills its placeholder.
			vhCommunity.createDate_tv.setText(String.format(mContext.getResources().getString(R.string.unlinkage_createtime)
					, Utils.friendlyTime(mContext, itemObj.optLong("createDate"))));
			break;
		}
		case OwnerResource_Type_OnePic_Small:{
			// The cast assumes the picture frame sits in a RelativeLayout in the small layout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vhOnePic_Small.group_fl.getLayoutParams();
			// The picture frame is a third of the screen width left after 30dp of margins; e.g.
			// with a 1080px screen where 30dp converts to 90px, the width is (1080 - 90) / 3 =
			// 330px.
			params.width = (int) ((mContext.getResources().getDisplayMetrics().widthPixels-Utils.dipToPixels(mContext, 30.0F))/3.0F);
			vhOnePic_Small.group_fl.setLayoutParams(params);
			try {
				ImageLoader.getInstance().displayImage(picList.optString(0), vhOnePic_Small.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			vhOnePic_Small.name_tv.setText(itemObj.optString("name"));
			vhOnePic_Small.homePageTypeBar_fl.setData(itemObj);
			break;
		}
		case OwnerResource_Type_OnePic_Big:{
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vhOnePic_Big.pic_iv.getLayoutParams();
			// The big picture height comes from a shared helper, so all big rows are sized alike
			// whatever the image.
			linearParams.height = Utils.realUnlinkageOnePicHeight(mContext);
			vhOnePic_Big.pic_iv.setLayoutParams(linearParams);
			
			vhOnePic_Big.name_tv.setText(itemObj.optString("name"));
			vhOnePic_Big.homePageTypeBar_fl.setData(itemObj);
			try {
				ImageLoader.getInstance().displayImage(picList.optString(0), vhOnePic_Big.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case OwnerResource_Type_ThreePic:{
			vhThreePic.name_tv.setText(itemObj.optString("name"));
			vhThreePic.homePageTypeBar_fl.setData(itemObj);
			try {
				// All three loads share one try block, so an exception on the first load skips the
				// other two, and nothing is logged.
				ImageLoader.getInstance().displayImage(picList.optString(0), vhThreePic.pic1_iv, ImageLoaderConfigs.displayImageOptionsBg);
				ImageLoader.getInstance().displayImage(picList.optString(1), vhThreePic.pic2_iv, ImageLoaderConfigs.displayImageOptionsBg);
				ImageLoader.getInstance().displayImage(picList.optString(2), vhThreePic.pic3_iv, ImageLoaderConfigs.displayImageOptionsBg);
			} catch (Exception e) {
			}
			break;
		}
		}
		
		return view;
	}
	
	/**
	 * Each holder class serves one layout index and is read back from the row view's tag on reuse.
	 */
	class ViewHolderCommunity {
        ImageView pic_iv;
        TextView name_tv;
        TextView memberNumber_tv;
        TextView createDate_tv;
        TextView type_tv;
    }
	
	class ViewHolderOnePic_Small {
        FrameLayout group_fl;
        ImageView pic_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }
	
	class ViewHolderOnePic_Big {
        ImageView pic_iv;
        TextView name_tv;
        HomePageTypeBar homePageTypeBar_fl;
    }
	
	class ViewHolderThreePic {
		TextView name_tv;
		HomePageTypeBar homePageTypeBar_fl;
        ImageView pic1_iv;
        ImageView pic2_iv;
        ImageView pic3_iv;
    }
}
