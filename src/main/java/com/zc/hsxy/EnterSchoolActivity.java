/*
 * Shows the user's enrollment progress as a checklist. onCreate shows a loading dialog and asks
 * DataLoader for the EnrolProgress task, with this activity as the callback. taskFinished
 * dismisses the dialog, stores the response's "items" array and calls initListView. initListView
 * builds a header with completed and total counts and a red bar sized to the completion
 * percentage, then attaches an adapter whose rows can be expanded or collapsed. mStatus records
 * each row the user has toggled, so a recycled row keeps that choice instead of the default taken
 * from isComplete.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入学指南页
 * 
 */
@SuppressLint("InflateParams")
public class EnterSchoolActivity extends BaseActivity {
	
	//参数
	private PullToRefreshListView mListView = null;
	private JSONArray mDataArr = null;
	private ContentAdapter mAdapter = null;
	private RelativeLayout mHeaderLayout = null;
	
	/**
	 * Keys are the row index as a string, and true means the intro text is shown. A row has an
	 * entry only after the user taps it; rows without one fall back to the default taken from
	 * isComplete.
	 */
	private HashMap<String,Boolean> mStatus = new HashMap<String,Boolean>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_school);
		
		setTitleText(R.string.enter_school_title);
		
		//请求数据
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_EnrolProgress, 
				null, 
				EnterSchoolActivity.this);
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView(){
		// When items is missing or empty, no list or header is built and the online-question
		// button is hidden instead.
		if(mDataArr != null && mDataArr.length() > 0){
			mListView = (PullToRefreshListView)findViewById(R.id.enter_school_listview);
			
			//统计完成项数
			double completeNum = 0;
			for (int i = 0; i < mDataArr.length() ; i++) {
				JSONObject tmpObj = mDataArr.optJSONObject(i);
				if(tmpObj.optBoolean("isComplete")){
					++completeNum;
				}
			}
			
			//算百分比
			int percentNum = (int) ((completeNum/mDataArr.length()) * 100);
			
			//加HeaderView
			mHeaderLayout = (RelativeLayout) LayoutInflater.from(EnterSchoolActivity.this).inflate(R.layout.listcell_enter_school_header, null);
			// The bar width is percentNum in dips, so a fully complete list draws a 100 dp bar.
			mHeaderLayout.findViewById(R.id.header_view_red).setLayoutParams(new RelativeLayout.LayoutParams(Utils.dipToPixels(EnterSchoolActivity.this, percentNum),RelativeLayout.LayoutParams.MATCH_PARENT));
			((TextView)mHeaderLayout.findViewById(R.id.header_text1)).setText(((int) completeNum)+"");
			((TextView)mHeaderLayout.findViewById(R.id.header_text3)).setText(mDataArr.length()+"");
			
			// The header is added before setAdapter is called further down.
			mListView.addHeaderView(mHeaderLayout);
			
			mAdapter = new ContentAdapter() {
				
				@Override
				public View getView(final int index, View convertView, ViewGroup parent) {
					
					if(convertView ==null){
						convertView = LayoutInflater.from(EnterSchoolActivity.this).inflate(R.layout.listcell_enter_school_content, null);
						
					}
					
					JSONObject tmpObj = mDataArr.optJSONObject(index);
					
					final LinearLayout contentTextView = (LinearLayout)convertView.findViewById(R.id.ist_item_content_layout);
					final View arrowView = convertView.findViewById(R.id.list_item_up_down);
					
					if(tmpObj != null){
						
						if(tmpObj.optBoolean("isComplete")){
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu_done);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text1);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#7fbf36"));
							
							contentTextView.setVisibility(View.GONE);
							arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
						}else{
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text2);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#b6b6b6"));
							
							contentTextView.setVisibility(View.VISIBLE);
							arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
						}
						((TextView)convertView.findViewById(R.id.list_item_text)).setText(tmpObj.optString("name"));
						((TextView)convertView.findViewById(R.id.list_item_content_text)).setText(tmpObj.optString("intro"));
					}
					
					// The empty branch leaves the isComplete default in place. Otherwise the
					// recorded user toggle overrides it, because this runs after that default is
					// set.
					if(mStatus == null || !(mStatus.size() > 0) || !mStatus.containsKey(""+index)){
						
					}else if(mStatus.get(""+index)){
						
						contentTextView.setVisibility(View.VISIBLE);
						arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
					}else{
						
						contentTextView.setVisibility(View.GONE);
						arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
					}
					
					// The listener is replaced on every bind, so it captures this row's index and
					// child views. Each tap flips the visibility and records the new state in
					// mStatus for later rebinds.
					convertView.findViewById(R.id.list_item_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (contentTextView.getVisibility()) {
							case View.VISIBLE:
								arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
								contentTextView.setVisibility(View.GONE);
								mStatus.put(""+index, false);
								break;

							case View.GONE:
								arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
								contentTextView.setVisibility(View.VISIBLE);
								mStatus.put(""+index, true);
								break;
							}
						}
					});
					
					return convertView;
				}
				
				@Override
				public int getCount() {
					if(mDataArr != null && mDataArr.length() > 0){
						return mDataArr.length();
						
					}else{
						return 0;
					}
					
				}
			};
			
			mListView.setAdapter(mAdapter);
			
		}else{
			((TextView)findViewById(R.id.enter_school_question_online_button)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 打开咨询
	 * @param v
	 */
	public void onClickOnlineButton(View v){
		Intent intent = new Intent(EnterSchoolActivity.this, OnlineConsultActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean requLocal) {
		super.taskFinished(taskType, result, requLocal);
		// A null result only closes the loading dialog; nothing is drawn.
		if(null == result){
			removeDialogCustom();
			return;
		}else{
			if(result instanceof Error){
				removeDialogCustom();
				Toast.makeText(EnterSchoolActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}else{
				switch (taskType) {
				case TaskOrMethod_EnrolProgress://入学进度
					removeDialogCustom();
					if(result instanceof JSONObject){
						JSONObject resultObj = (JSONObject)result;
						if(resultObj.has("items")){
							mDataArr = resultObj.optJSONArray("items");
							
							// initListView runs only when the response has an "items" key; the
							// notify that follows is skipped if no adapter was created.
							initListView();
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				default:
					break;
				}
			}
		}
	}
	
}
