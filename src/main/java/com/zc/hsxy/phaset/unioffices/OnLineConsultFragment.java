/*
 * Lists the questions of one common work item, loaded page by page into a pull-to-refresh list,
 * with a button that opens a consult chat. initListView builds the adapter, sets the refresh,
 * load-more and item-click listeners and starts a refresh, so onCreate must set the content view
 * first. Both loaders read the work id from the host activity, which is cast to
 * UniOfficesActivity. taskFinished replaces the list after a refresh and appends after a
 * load-more, and undoes the page advance when a load-more fails.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SingleOnLineConsultChatActivity;
import com.zc.hsxy.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineConsultFragment extends BaseFragment {
	PullToRefreshListView mListView = null;
	/**
	 * Current question rows; null until the first result and after a result without an items
	 * array, in which case getCount returns 0.
	 */
	JSONArray mQaList;
	ContentAdapter mAdapter;
	/**
	 * Advanced in onRemore before the request is sent, and stepped back in taskFinished if that
	 * request fails.
	 */
	int mPageNo = 1;
	static final int PageSize = 20;
	boolean mIsReadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlineconsult);

		initListView();

		mMainLayout.findViewById(R.id.tv_onlineconsult).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity,SingleOnLineConsultChatActivity.class);
				// The chat screen is opened with the QAType_TYBS question type.
				intent.putExtra("type", DefineHandler.QAType_TYBS);
				startActivity(intent);
			}

		});
	}

	private void initListView(){
		mListView = (PullToRefreshListView)mMainLayout.findViewById(R.id.listview);
		mAdapter = new ContentAdapter(){

			@Override
			public int getCount() {
				if(mQaList == null || mQaList.length() <= 0)
					return 0;
				return mQaList.length();
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				JSONObject obj = mQaList.optJSONObject(position);
				if(obj == null)
					return 0;
				// Rows flagged as survey or vote topics use the survey layout (type 1); all other
				// rows, and positions that hold no object, use the question layout (type 0).
				if(obj.has("isSurveyTopic") && obj.optBoolean("isSurveyTopic")){
					return 1;
				}else if(obj.has("isVoteTopic") && obj.optBoolean("isVoteTopic")){
					return 1;
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// The type is found first so a recycled view's tag is cast to the holder class of
				// the same type; getViewTypeCount returning 2 keeps the list from passing in a
				// view of the other type.
				int viewTypeo = getItemViewType(position);
				ViewHolderSurvey holderSurvey = null;
				if(convertView == null){
					if(viewTypeo == 0){
						convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_online_consult, null); 
						convertView.findViewById(R.id.to_arrow).setVisibility(View.INVISIBLE);
						holder = new ViewHolder();
						holder.convertView = convertView;
						convertView.setTag(holder); 
					}else if(viewTypeo == 1){
						convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_surveytopic, null); 
						holderSurvey = new ViewHolderSurvey();
						holderSurvey.convertView = convertView;
						convertView.setTag(holderSurvey); 
					}
				}else{
					if(viewTypeo == 0){
						holder = (ViewHolder) convertView.getTag();
					}else if(viewTypeo == 1){
						holderSurvey = (ViewHolderSurvey)convertView.getTag();
					}
				}

				JSONObject obj = mQaList.optJSONObject(position);
				if(obj != null){
					if(viewTypeo == 0){
						((TextView)holder.convertView.findViewById(R.id.online_consult_text)).setTextSize(15);
						((TextView)holder.convertView.findViewById(R.id.online_consult_text)).setText((position+1)+". "+obj.optString("name"));
					}else if(viewTypeo == 1){
						((TextView)holderSurvey.convertView.findViewById(R.id.textview)).setText(obj.optString("description"));
					}
				}
				return convertView;
			}

		};
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {					
				mPageNo = 1;
				mIsReadMore = false;
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("pageNo", mPageNo);
				map.put("pageSize", PageSize);
				map.put("commonWorkId", ((UniOfficesActivity)mActivity).getId());
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWorkQuestion, map, OnLineConsultFragment.this);
			}
		});

		// Load-more starts enabled; taskFinished then sets it from the size of each page.
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {	
				mIsReadMore = true;
				HashMap<String,Object> map = new HashMap<String,Object>();
				mPageNo ++;
				map.put("pageNo", mPageNo);
				map.put("pageSize", PageSize);
				map.put("commonWorkId", ((UniOfficesActivity)mActivity).getId());
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWorkQuestion, map, OnLineConsultFragment.this);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(mQaList == null || mQaList.length() == 0)
					return;
				// The tapped position is one ahead of the data index, so position 1 opens the
				// first question and position 0 finds no object and returns.
				JSONObject obj = mQaList.optJSONObject(position-1);
				if(obj == null)
					return;
				Intent intent = new Intent(mActivity,WebViewActivity.class);
				// The detail page gets an HTML string: the question name in bold between line
				// breaks, then the content.
				intent.putExtra("result", "<br/><strong>"+obj.optString("name")+"</strong><br/><br/>"+obj.optString("content"));
				intent.putExtra("title", mActivity.getResources().getString(R.string.unioffices_qustion_des));
				intent.putExtra("isQues", true);
				startActivity(intent);
			}

		});

		// Runs last so every listener is in place before the first load.
		mListView.startRefresh();
	}

	@Override
	public void taskFinished(TaskType handle, Object result, boolean BackStage) {
		super.taskFinished(handle, result, BackStage);

		if(mListView != null)
			mListView.complete();

		if(handle == TaskType.TaskOrMethod_CommonWorkGetCommonWorkQuestion && mIsReadMore
				&& (result == null || result instanceof Error)){
			mIsReadMore = false;
			mPageNo --;
		}

		if(result == null)
			return;
		if(result instanceof Error){
			Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (handle) {
		case TaskOrMethod_CommonWorkGetCommonWorkQuestion:
			JSONArray list = null;
			if(result instanceof JSONObject){
				JSONObject json = (JSONObject)result;
				if(json.has("items"))
					list = json.optJSONArray("items");
			}
			// At least PageSize (20) items keeps load-more on; a shorter page or a missing items
			// array turns it off.
			if(list != null && list.length() > PageSize-1){
				mListView.setRemoreable(true);
			}else
				mListView.setRemoreable(false);

			// The flag is cleared on every result, and a successful page is then appended.
			if(mIsReadMore){
				mIsReadMore = false;
				mQaList = DataLoader.getInstance().joinJSONArray(mQaList, list);
			}else
				mQaList = list;

			if(mAdapter!=null)
				mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		View convertView;
	}

	class ViewHolderSurvey {
		View convertView;
	}
}
