/*
 * Fills an item's type, date and count labels, choosing the content by the exact class of the
 * Context the bar was created with. The online teaching list and search screens show a fixed video
 * label, uploadDate and pageViews, then return. Every other screen first hides the type label,
 * sets it according to the screen, and finally shows createDate as a friendly time along with the
 * pageView count.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.util.Utils;
import com.zc.hsxy.InformationActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.survey.SurveyHomeActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingListActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingSearchActivity;
import com.zc.hsxy.teaching_center.TeachingCenterHomeActivity;

import org.json.JSONObject;

public class HomePageTypeBar extends FrameLayout{
	Context mContext;
	ViewGroup mGroupView;
	
	public HomePageTypeBar(Context context) {
		super(context);
		initView(context);
	}
	
	public HomePageTypeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) ViewGroup.inflate(context, R.layout.group_unlinkage_itemtype_date_num, this);
	}
	
	public void setData(JSONObject obj){
		if(mGroupView == null) return;
		if(obj == null) return;
		
		// Exact class comparison means a subclass of these activities, or a wrapping Context, does
		// not match and falls through to the later branches.
		if(mContext.getClass() == OnlineTeachingListActivity.class || mContext.getClass() == OnlineTeachingSearchActivity.class){
			mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
			((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.online_teaching_video);
			((TextView)mGroupView.findViewById(R.id.tv_date)).setText(obj.optString("uploadDate"));
			((TextView)mGroupView.findViewById(R.id.tv_num)).setText(obj.optInt("pageViews", 0)+"");
			return;
		}else mGroupView.findViewById(R.id.tv_type).setVisibility(GONE);
		
		// On this screen the label shows only for hotUrgent 1 or 2; any other value leaves it
		// hidden by the step above.
		if(mContext.getClass() == InformationActivity.class){
			int type = obj.optInt("hotUrgent", 0);
			if(type == 1) {
				mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
			}else if(type == 2) {
				mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
			}
		}else if(mContext.getClass() == FrameActivity.class){
			// Here the label is always visible: hotUrgent 1 or 2 picks the urgent or hot text, and
			// any other value shows ownerResourceName.
			mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
			int type = obj.optInt("hotUrgent", 0);
			if(type == 1) {
				mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
			}else if(type == 2) {
				mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
			}else {
				((TextView)mGroupView.findViewById(R.id.tv_type)).setText(obj.optString("ownerResourceName"));
			}
		}else if(mContext.getClass() == SurveyHomeActivity.class){
			mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
			((TextView)mGroupView.findViewById(R.id.tv_type)).setText(R.string.unlinkage_hometype_survey);
		}else if(mContext.getClass() == TeachingCenterHomeActivity.class){
			//类型标签保持隐藏
		}else {
			mGroupView.findViewById(R.id.tv_type).setVisibility(VISIBLE);
			((TextView)mGroupView.findViewById(R.id.tv_type)).setText(obj.optString("ownerResourceName"));
		}
		
		((TextView)mGroupView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mContext, obj.optLong("createDate")));
		((TextView)mGroupView.findViewById(R.id.tv_num)).setText((obj.optInt("pageView", 0))+"");
	}
}
