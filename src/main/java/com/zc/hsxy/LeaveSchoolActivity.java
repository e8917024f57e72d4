/*
 * Loads a list of leave-school items and shows them as swipeable pages with a row of indicator
 * points above them. onCreate hides the content, shows dialog 1001 and starts the load task. When
 * the result arrives, taskFinished keeps the "items" array. If the array is non-empty it builds
 * the point row, one page view per item, the pager adapter and the page listener. Each point's
 * view id equals its item index, and initTopPointer and the page listener use that id to find it.
 * A missing, malformed or empty result shows the empty-data state instead.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priledor.LeaveSchoolItemView;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.zc.hsxy.qualitycredit.PointView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveSchoolActivity extends BaseActivity {
	
	private ViewPager pager = null;
	/**
	 * Set only in taskFinished and read by every init method, so none of them may run before a
	 * result has arrived.
	 */
	private JSONArray leave_schoole_jsonArray;
	/**
	 * Holds one pre-built page view per item, in item order, so index i of this list is page i.
	 */
	private ArrayList<View> viewContainter = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_school);
		setTitleText(R.string.leave_school_title);
		((RelativeLayout)findViewById(R.id.layout_leave_school_all)).setVisibility(View.GONE);
		// The content stays hidden and this dialog stays up until taskFinished removes it.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_LeaveSchoolActivity, null, LeaveSchoolActivity.this);
		pager = (ViewPager)this.findViewById(R.id.view_pager);
		// setPageMargin takes pixels, so this gap does not scale with screen density.
		pager.setPageMargin(50);
	}

	/**
	 * Adds points separated by weight-1 spacers so the points spread evenly. With 3 items the
	 * children are point0, spacer, point1, spacer, point2: five in all and no trailing spacer.
	 */
	private void inintTopView() {
		LinearLayout topLayout = (LinearLayout)this.findViewById(R.id.layout_topView);
		for(int i =0;i<leave_schoole_jsonArray.length();i++){
			PointView pointView = new PointView(LeaveSchoolActivity.this);
			// This id is the only link between an item index and its point; lookups by
			// findViewById(i) depend on it.
			pointView.setId(i);
			View view= new View(LeaveSchoolActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(params);
			topLayout.addView(pointView);
			if(i!=leave_schoole_jsonArray.length()-1){
				topLayout.addView(view);
			}
		}
	
	}
	private void initViewPager() {
		pager.setAdapter(new PagerAdapter() {
			  
			public int getCount() {
				return leave_schoole_jsonArray.length();
			}
			
			public Object instantiateItem(ViewGroup container, int position) {
				// Reads the list filled by initViewItem, so initViewItem must run before the
				// adapter is set.
				View view = viewContainter.get(position);
				if(view == null){
					view = new LeaveSchoolItemView(LeaveSchoolActivity.this, leave_schoole_jsonArray.optJSONObject(position)).getView();
				}
				container.addView(view);
				return view;
			}
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getItemPosition(Object object) {
				
				return super.getItemPosition(object);
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				
				container.removeView((View)object);
			}

			public CharSequence getPageTitle(int position) {
				
				return null;
			}

			
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// Resets every point to the non-current state first, so only the newly selected
				// point ends up marked current.
				initTopPointer();
						
				if(leave_schoole_jsonArray.optJSONObject(arg0)!=null){
					
					if(leave_schoole_jsonArray.optJSONObject(arg0).optInt("status")==1){
						PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(arg0);
						// The first flag is true when the item's status is 1, and the second marks
						// the point as the current page.
						pointView.selete(true,true);
					}else{
						PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(arg0);
						pointView.selete(false,true);
					}
				}
				
			}
		});
		
		
	}

	/**
	 * Returns early on a null or empty array. Otherwise it redraws each point from its item's
	 * status with the current flag false, and skips entries that are not JSON objects.
	 */
	private void initTopPointer(){
		if(leave_schoole_jsonArray==null){
			return;
		}
		if(leave_schoole_jsonArray.length()==0){
			return;
		}
		for(int i=0;i<leave_schoole_jsonArray.length();i++){
			if(leave_schoole_jsonArray.optJSONObject(i)!=null){
				if(leave_schoole_jsonArray.optJSONObject(i).optInt("status")==1){
					PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(i);
					pointView.selete(true,false);
				}else{
					PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(i);
					pointView.selete(false,false);
				}
			}
		}
		
	}

	/**
	 * Opens the consult screen with fixed extras that tag it as coming from the leave-school flow.
	 */
	public void online_consult_Click(View v){
		Intent intent = new Intent(this,OnlineConsultActivity.class);
		intent.putExtra("resourceType", 13);
		intent.putExtra("typeNum", DefineHandler.QAType_LXBL);
		intent.putExtra("fromLxbl_Rxbl", true);
		startActivity(intent);
	}
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		super.taskFinished(taskType, result, success);
		removeDialogCustom();
		// A null result shows the empty state. An Error only shows a toast and leaves the content
		// hidden.
		if(result == null){
			findViewById(R.id.leave_schoole_bg).setBackgroundColor(Color.WHITE);
			findViewById(R.id.layout_leave_school_all).setVisibility(View.GONE);
			findViewById(R.id.leaveSchool_empty_data).setVisibility(View.VISIBLE);
			return;
		}else if(result instanceof Error){
			Toast.makeText(LeaveSchoolActivity.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch(taskType){
		case TaskOrMethod_LeaveSchoolActivity:
			if(result instanceof JSONObject){
				JSONObject jsonObject =(JSONObject) result;
				if(jsonObject.has("items")){
					// The length check below assumes "items" holds an array.
					leave_schoole_jsonArray = jsonObject.optJSONArray("items");
					if(leave_schoole_jsonArray.length()==0){
						findViewById(R.id.leave_schoole_bg).setBackgroundColor(Color.WHITE);
						findViewById(R.id.layout_leave_school_all).setVisibility(View.GONE);
						findViewById(R.id.leaveSchool_empty_data).setVisibility(View.VISIBLE);
					}
				}else{
					findViewById(R.id.leave_schoole_bg).setBackgroundColor(Color.WHITE);
					findViewById(R.id.layout_leave_school_all).setVisibility(View.GONE);
					findViewById(R.id.leaveSchool_empty_data).setVisibility(View.VISIBLE);
				}

			}else{
				findViewById(R.id.leave_schoole_bg).setBackgroundColor(Color.WHITE);
				findViewById(R.id.layout_leave_school_all).setVisibility(View.GONE);
				findViewById(R.id.leaveSchool_empty_data).setVisibility(View.VISIBLE);
			}
			
			// Also covers the branches above that already showed the empty state, since the array
			// stays null or empty there.
			if(leave_schoole_jsonArray!=null && leave_schoole_jsonArray.length()>0){
				// The order matters: the points must exist before initTopPointer casts them, and
				// the page views must exist before the adapter reads them.
				inintTopView();
				initViewItem();
				initViewPager();
				initTopPointer();
				// Page 0 is shown first, so its point is marked current here rather than by the
				// page listener.
				if(leave_schoole_jsonArray.optJSONObject(0)!=null){
					
					if(leave_schoole_jsonArray.optJSONObject(0).optInt("status")==1){
						PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(0);
						pointView.selete(true,true);
					}else{
						PointView pointView = (PointView)((LinearLayout)findViewById(R.id.layout_topView)).findViewById(0);
						pointView.selete(false,true);
					}
				}
				((RelativeLayout)findViewById(R.id.layout_leave_school_all)).setVisibility(View.VISIBLE);
			}
			
			break;
		}
		
	}
	private void initViewItem() {
		for (int i =0;i<leave_schoole_jsonArray.length();i++){
			JSONObject jsonObject = leave_schoole_jsonArray.optJSONObject(i);
			LeaveSchoolItemView leaveSchoolItemView = new LeaveSchoolItemView(LeaveSchoolActivity.this, jsonObject);
			viewContainter.add(leaveSchoolItemView.getView());
		}
		
	}

}
