/*
 * Builds and runs a form for one online service application. A JSON record passed in through
 * setData becomes a header of input views (choices, text, dropdowns, image uploads, fee pickers,
 * an opinion panel) above a pull-to-refresh list, plus a bottom button bar whose actions depend on
 * the audit status. Pressing submit walks the same items again, checks required answers, gathers
 * them into a JSON array with the chosen fees and sends them through DataLoader; cancel, pay and
 * reapply each take their own route. Server replies arrive in taskFinished, which mostly replaces
 * the record and rebuilds the views, while image uploads share the static Bimp buffers with the
 * photo album screens and keep their paths per view id in mImgUrlMap. setData must run before
 * onCreate, because building the header reads the record at once.
 */
package com.zc.hsxy.phaset.unioffices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PhotoAlbumDialog;
import com.priledor.PullToRefreshListView;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.Configs;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineTransactFragment extends BaseFragment {

	/**
	 * Receives app-wide events; it is registered with EventManager in onCreate and removed in
	 * onDestroy. Event 3 deletes chosen images, and event 29 closes the progress dialog and
	 * reloads the record.
	 */
	Handler mHandler;

	/**
	 * Added to an item's index to form its view id, so item 3 becomes view 1003 and findViewById(i
	 * + SpecialId) finds the same view later; showImgDialog subtracts it again to get the item
	 * back.
	 */
	static final int SpecialId = 1000;

	/**
	 * Local audit status that onRedoClick writes to mark a reapplication in progress; it unlocks
	 * editing, and startCommit sends it to the server as 1.
	 */
	static final int AuditStatus101 = 101;
	
	/**
	 * The current application record; it is read throughout the form code and replaced after a
	 * submit, cancel or reload.
	 */
	JSONObject mDataObj;

	/**
	 * Fee ids picked in the fee view, joined with commas; rebuilt on each submit and sent as
	 * costItems.
	 */
	String mCostItems="";
	double mPayCost;//计算费用
	/**
	 * Answers gathered during one submit, each an object with id and value; created on demand by
	 * getCommitItems and dropped by resetCommitItems after a failed check or a finished task.
	 */
	JSONArray mCommitItems;

	/**
	 * Added to SpecialId to give the fee views ids 2001 (multiple) and 2002 (single), so
	 * onCommitClick can find them again.
	 */
	static final int SpecialFeesId = 1001;
	static final int SpecialFeesSingleId = 1002;


	ContentAdapter mAdapter;

	/**
	 * Image paths per upload view id. A view's list is emptied when initViews rebuilds it, grows
	 * with each upload reply and shrinks on event 3, and its contents are what gets submitted.
	 */
	HashMap<Integer,ArrayList<String>> mImgUrlMap = new HashMap<Integer,ArrayList<String>>();

	/**
	 * Inflated header holding the item views; it is added to the list as a header so the form
	 * scrolls with the list.
	 */
	ViewGroup mHeaderView;

	private Context mContext;

	// 图片文件路径
	String mCameraPath;

	/**
	 * 图片上传 弹窗Dialog
	 */
	PhotoAlbumDialog mPhotoAlbumDialog;

	/**
	 * 选择上传照片Id
	 */
	int mImgSelectId;

	/**
	 * 图片是否上传结束
	 */
	boolean mIsImgUploadFinish = false;

	/**
	 * The refresh indicator is stopped on each reply in taskFinished and restarted by event 29 or
	 * after a failed cancel.
	 */
	PullToRefreshListView mListView = null;

	/**
	 * The header must be built before initListView, which adds it to the list; the handler is
	 * created inline and kept in mHandler so the same instance can be removed in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlinetransac_list);
		mContext = getActivity();
		initHeaderView();
		initListView();
		EventManager.getInstance().setHandlerListenner(
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Object[] arr = (Object[])msg.obj;
						switch (msg.what) {
							case 3:

							try {
								// Event 3 carries a map from image position to a selected flag;
								// the flagged positions are removed from the list of the view last
								// opened through showImgDialog.
								if (arr != null && arr[0] != null && arr[0] instanceof HashMap) {
									@SuppressWarnings("unchecked")
									HashMap<Integer, Boolean> imgSelectMap = (HashMap<Integer, Boolean>)arr[0];
									if(imgSelectMap == null || imgSelectMap.size() == 0){
										return;
									}
									ArrayList<Integer> deleteList = new ArrayList<Integer>();
									for(int index : imgSelectMap.keySet()){
										if(imgSelectMap.get(index)){
											deleteList.add(index);
										}
									}
									// Removing by index shifts later entries down, so positions
									// are meant to go from the end toward the front; with
									// positions 1 and 3 collected in that order, 3 is removed
									// first and 1 still points at the same image.
									Collections.reverse(deleteList);
									for (int i : deleteList) {
										mImgUrlMap.get(mImgSelectId).remove(i);
									}
									// The view is found again by mImgSelectId and given the
									// shortened list so its grid redraws.
									ImageUploadView layout = (ImageUploadView) mHeaderView.findViewById(mImgSelectId);
									layout.setImgUrlList(mImgUrlMap.get(mImgSelectId));
									layout.updateAdapter();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							break;
							case 29:
							try{
								// startRefresh leads to onRefresh, which asks the server for the
								// record again.
								removeDialogCustom();
								if(mListView != null){
									mListView.startRefresh();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						default:
							break;
					}
				}
			});
	}


	/**
	 * 个性化资料头部父容器
	 */
	private void initHeaderView() {
		// 设置头部虚拟View
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.fragment_unioffices_onlinetransac, null);

		// When way is false the form is hidden and the offlineMes text is shown instead; when way
		// is true but isUnit is 0, a fixed message replaces the form. Only in the remaining case
		// are the item views built. Both the header and mMainLayout are changed because the bottom
		// button area lives outside the header.
		if (mDataObj.optBoolean("way",false)) {
			if(mDataObj.optInt("isUnit",1) == 0){//非一网通办，类型
				mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
				((TextView)mMainLayout.findViewById(R.id.tv_ungoing)).setText(R.string.unioffices_isunit);
				mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
				mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);
				mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
			}else {
				mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.VISIBLE);
				initViews();
			}
		}else{//不在办理时间范围内
			mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.tv_ungoing)).setText(mDataObj.optString("offlineMes"));
			mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
		}

		// Returning true consumes every touch on the message view so taps do not reach the views
		// below it.
		mMainLayout.findViewById(R.id.tv_ungoing).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void initListView() {
		mListView = (PullToRefreshListView) mMainLayout
				.findViewById(R.id.listview);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mListView.addHeaderView(mHeaderView, null, true);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {


				HashMap<String, Object> params = new HashMap<>();
				// A platform_id extra, when present, is sent as orderNum; otherwise the id extra
				// is sent. The reply reaches taskFinished as TaskOrMethod_CommonWorkGetCommonWork.
				if(mActivity.getIntent() != null && !Utils.isTextEmpty(mActivity.getIntent().getStringExtra("platform_id"))){
					params.put("orderNum",mActivity.getIntent().getStringExtra("platform_id"));
				}else {
					params.put("id", mActivity.getIntent().getStringExtra("id"));
				}
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork,
						params,
						OnLineTransactFragment.this);
			}

		});
		mListView.setAdapter(mAdapter = new ContentAdapter());
		mListView.setRemoreable(false);

	}

	/**
	 * 数据源
	 */
	JSONArray mDataList;

	/**
	 * 设置infoItem数据类型
	 *
	 * @param dataObject
	 */
	public void setData(JSONObject dataObject) {
		// mDataList keeps its previous value when the new record is null or has no items.
		mDataObj = dataObject;
		if (mDataObj != null && mDataObj.has("items")) {
			mDataList = mDataObj.optJSONArray("items");
		}
	}

	/**
	 * 初始化各个模块View
	 */
	private void initViews() {
		// Both containers are emptied first, so this can run again after each reply without
		// duplicating views. Each item's view gets id i + SpecialId, the id that onCommitClick and
		// the image code use later.
		if (mDataList == null) {
			return;
		}
		((LinearLayout) mHeaderView.findViewById(R.id.group_content)).removeAllViews();
		((LinearLayout) mMainLayout.findViewById(R.id.group_content_bottom)).removeAllViews();


		for(int i=0;i<mDataList.length();i++){
			JSONObject item = mDataList.optJSONObject(i);
			// Items with neither type nor questionType are skipped, but the index still advances,
			// so view ids can have gaps.
			if(item == null || (!item.has("type") && !item.has("questionType") )){
				continue;
			}
			int questionType = item.optInt("questionType",0);
			// A non-zero questionType takes precedence over type; such items end with continue and
			// never reach the type switch.
			if (questionType != 0) {// 问卷星有问题
				if(questionType == 9){//头像
					// When the user profile has no gktx value, the avatar is requested as an
					// upload limited to one image. Otherwise the stored avatar is only shown, and
					// onCommitClick submits the profile value.
					if(Utils.isTextEmpty(DataLoader.getInstance().getUsetInfoKey("gktx"))){
						ImageUploadView layout = new ImageUploadView(mActivity);
						layout.setId(i+SpecialId);
						layout.setMaxImgSize(1);
						layout.setAuditStatus(mDataObj.optInt("auditStatus"));
						layout.setData(mActivity,item);
						((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(layout);
						layout.setOnShowListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mImgSelectId = layout.getId();
								if (v != null) {
									showImgDialog();
								}

							}
						});

						// The list for this id is emptied rather than replaced, so the same list
						// object stays shared with the view across rebuilds.
						if (mImgUrlMap.containsKey(layout.getId())) {
							mImgUrlMap.get(layout.getId()).clear();
						} else {
							mImgUrlMap.put(layout.getId(), new ArrayList<String>());
						}
						// result holds paths uploaded earlier; "a,b" becomes two entries, and a
						// value without a comma becomes one.
						String contents = item.optString("result");
						if (!Utils.isTextEmpty(contents)){
							if(contents.contains(",")){
								String[] imgs = contents.split(",");

								for (String _imgID : imgs) {
									mImgUrlMap.get(layout.getId()).add(_imgID);
								}

							}else{
								mImgUrlMap.get(layout.getId()).add(contents);
							}
							layout.setImgUrlList(mImgUrlMap.get(layout.getId()));
							layout.updateAdapter();
						}

					}else{
						UserAvatarView view1 = new UserAvatarView(mActivity);
						view1.setData(mActivity,item);
						((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(view1);
					}
				}else{
					QuestionTypeView questionView = new QuestionTypeView(mActivity);
					questionView.setId(i+SpecialId);
					questionView.setData(mActivity,item);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(questionView);
				}
				continue;
			}
			int type = item.optInt("type",0);
			switch (type) {
				case 0://单选
					SingleSelectView ssview = new SingleSelectView(mActivity);
					ssview.setId(i+SpecialId);
					ssview.setData(mActivity,item);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(ssview);
					break;
				case 1://多选
					MultiSelectView msview = new MultiSelectView(mActivity);
					msview.setId(i+SpecialId);
					msview.setData(mActivity,item);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(msview);
					break;
				case 2://简答
					TransactEdtTextView  teview= new TransactEdtTextView (mActivity);
					teview.setId(i+SpecialId);
					// A row value of 1 selects the three-argument setData.
					if(item.optInt("row") == 1) {
						teview.setData(mActivity, item,true);
					}else {
						teview.setData(mActivity, item);
					}
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(teview);
					break;
				case 3://下拉框
					SpinnerView spview = new SpinnerView(mActivity);
					spview.setId(i+SpecialId);
					spview.setData(mActivity,item);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(spview);
					break;
				// Uses the same path-list handling as the avatar upload, but without the one-image
				// limit.
				case 4://图片
					ImageUploadView uploadView = new ImageUploadView (mActivity);
					uploadView.setId(i+SpecialId);
					uploadView.setAuditStatus(mDataObj.optInt("auditStatus"));
					uploadView.setData(mActivity,item);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(uploadView);
					uploadView.setOnShowListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mImgSelectId = uploadView.getId();
							if (v != null) {
								showImgDialog();
							}
						}
					});
					if (mImgUrlMap.containsKey(uploadView.getId())) {
						mImgUrlMap.get(uploadView.getId()).clear();
					} else {
						mImgUrlMap.put(uploadView.getId(), new ArrayList<String>());
					}

					String contents = item.optString("result");
					if (!Utils.isTextEmpty(contents)){
						if(contents.contains(",")){
							String[] imgs = contents.split(",");

							for (String _imgID : imgs) {
								mImgUrlMap.get(uploadView.getId()).add(_imgID);
							}

						}else{
							mImgUrlMap.get(uploadView.getId()).add(contents);
						}
						uploadView.setImgUrlList(mImgUrlMap.get(uploadView.getId()));
						uploadView.updateAdapter();
					}

					break;
				default:
					break;
			}

		}

		// Fee choices appear only when isfree is 2 and moreCost exists. moreCostType 1 gives a
		// single choice and 2 a multiple choice; any other value gives neither.
		if(mDataObj.optInt("isfree",0) == 2 && mDataObj.has("moreCost")) {
			int costType = mDataObj.optInt("moreCostType", 0);
			switch (costType) {
				case 1://单选
					SingleFeesView single = new SingleFeesView(mActivity);
					single.setId(SpecialId + SpecialFeesSingleId);
					single.setData(mActivity,mDataObj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(single);
					break;
				case 2://多选
					MultiFeesView multi = new MultiFeesView(mActivity);
					multi.setId(SpecialId + SpecialFeesId);
					multi.setData(mActivity,mDataObj);
					((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(multi);
					break;
				default:
					break;
			}
		}
		int auditStatus = mDataObj.optInt("auditStatus");
		// The opinion panel is added for status 1 and for the local reapply status 101.
		if(auditStatus == 1 || auditStatus == AuditStatus101){
			OpinionView opinion_view = new OpinionView(mActivity);
			opinion_view.setData(mActivity, mDataObj);
			((LinearLayout) mHeaderView.findViewById(R.id.group_content)).addView(opinion_view);
		}

		final TransactBottomBtnView bottomBtnView = new TransactBottomBtnView(mActivity);
		// A missing auditStatus is treated as 5 for the button bar.
		bottomBtnView.setData(mActivity,mDataObj.optInt("auditStatus",5),mDataObj);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.bottomMargin = Utils.dipToPixels(mActivity, 5);
		lParams.topMargin = Utils.dipToPixels(mActivity, 5);
		lParams.leftMargin = Utils.dipToPixels(mActivity, 10);
		lParams.rightMargin = Utils.dipToPixels(mActivity, 10);
		((LinearLayout) mMainLayout.findViewById(R.id.group_content_bottom)).addView(bottomBtnView,lParams);
		// Button types 0 to 3 map to submit, cancel, pay and reapply; other values do nothing.
		bottomBtnView.setBtnListener(new TransactBottomBtnView.OnBtnListener() {//提交操作
			@Override
			public void onClick(int type) {
				switch (type) {
				case 0://提交
					onCommitClick();
					break;
				case 1://取消申请
					onCancleClick();
					break;
				case 2://支付
					onPayClick();
					break;
					case 3://重新申请
					onRedoClick();
					break;
				}
			}
		});

		// A missing commonStatus counts as 1. When the cover is visible it gets an empty click
		// listener, so it takes taps and blocks editing. With commonStatus 2, editing stays open
		// only for audit status 4, 5 or 101. Other commonStatus values leave the cover as the
		// layout set it.
		int commonStatus = mDataObj.optInt("commonStatus",1);
		switch (commonStatus){
			case 1://常规办事 禁用
			case 3://都审核通过
				mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			break;
			case 2://审核不通过
				auditStatus = mDataObj.optInt("auditStatus");
				if(auditStatus == 4 || auditStatus == 5 || auditStatus == AuditStatus101){
					mHeaderView.findViewById(R.id.view_cover).setVisibility(View.GONE);
				}else{
					mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}

			break;

			default:
				break;

		}

	}

	/**
	 * 查询是否填过题
	 */
	public void onCommitClick() {
		// Checks items in order and stops at the first required field that is empty: the gathered
		// answers are dropped, a dialog names the field and nothing is sent. startCommit runs only
		// if every item and the fee choice pass.
		if(mDataList == null || mDataList.length() == 0){
			Toast.makeText(getContext(),R.string.unioffices_no_matter,Toast.LENGTH_SHORT).show();
			return;
		}
		int questionType;
		int type;
		//检查 必填项
		for(int i=0;i<mDataList.length();i++){
			//问题项
			//检查 必填项
			final JSONObject item = mDataList.optJSONObject(i);
			if(item == null || (!item.has("type") && !item.has("questionType"))){
				continue;
			}
			questionType = item.optInt("questionType",0);
			if (questionType != 0) {
				switch(questionType){
					case 9:
						// For an avatar upload the required check applies only when the profile
						// has no gktx value, since otherwise the profile value is submitted.
						if(item.optBoolean("isRequired",false) && Utils.isTextEmpty(DataLoader.getInstance().getUsetInfoKey("gktx"))) {
							if(mImgUrlMap.get(i + SpecialId) == null || mImgUrlMap.get(i + SpecialId).size() == 0){//必填
								resetCommitItems();
								String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_image_notify),item.optString("name"));
								AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(notiy)
										.setPositiveButton(R.string.confirm, null);
								builder.show();
								return;
							}
						}
						// Paths are joined with commas: ["a","b"] gives "a,b," and the trailing
						// comma is then cut to give "a,b".
						String updIds = "";
						if(Utils.isTextEmpty(DataLoader.getInstance().getUsetInfoKey("gktx"))){
							if (mImgUrlMap.get( i + SpecialId) != null && mImgUrlMap.get( i + SpecialId).size() > 0) {
								Iterator<String> it = mImgUrlMap.get( i + SpecialId).iterator();
								while(it.hasNext()) {
									updIds += it.next() + ",";
								}
								if(!Utils.isTextEmpty(updIds) && updIds.endsWith(",")){
									updIds = updIds.substring(0,updIds.length()-1);
								}
								if(!Utils.isTextEmpty(updIds)) {
									addCommitItem(item.optString("id"), updIds);
								}
							}
						}else{
							addCommitItem(item.optString("id"), DataLoader.getInstance().getUsetInfoKey("gktx"));
						}
						break;
					default:
						// Any other questionType is read back from its QuestionTypeView through
						// the same i + SpecialId id used in initViews.
						QuestionTypeView questionView = (QuestionTypeView) mHeaderView.findViewById(i+SpecialId);
						if(questionView.isRequired() && Utils.isTextEmpty(questionView.getValue())){
							resetCommitItems();
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
									.setMessage(questionView.getName() + "不能为空!")
									.setPositiveButton(R.string.confirm, null);
							builder.show();
							return;
						}
						addCommitItem(item.optString("id"), questionView.getValue());
						break;
				}
				continue;
			}
			type = item.optInt("type",0);
			switch (type) {
				case 0://单选
					SingleSelectView ssview = (SingleSelectView) mHeaderView.findViewById(i+SpecialId);
					final String checkId = ssview.getCheckId();
					boolean required = item.optBoolean("isRequired", false);
					if (required) {
						// A check id of "-1" counts as no selection.
						if (Utils.isTextEmpty(checkId) || checkId.equalsIgnoreCase("-1")) {
							resetCommitItems();
							String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify),item.optString("name"));
							AlertDialog.Builder builder =  new AlertDialog.Builder(mActivity)
									.setMessage(notiy)
								.setPositiveButton(R.string.confirm, null);
								builder.show();
							return;
						}
					}
					addCommitItem(item.optString("id"),ssview.getCheckId());
					break;
				case 1://多选
					final MultiSelectView msview = (MultiSelectView) mHeaderView.findViewById(i+SpecialId);
					final HashMap<Integer,String> map = msview.getSelectMap();
					required = item.optBoolean("isRequired", false);
					if (required) {
						if (map == null || map.size() == 0) {
							resetCommitItems();
							String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify),item.optString("name"));
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
									.setMessage(notiy)
								.setPositiveButton(R.string.confirm, null);
							builder.show();
							return;
						}
					}
					// Selected keys are joined the same way, in the map's iteration order; keys 2
					// and 5 give "2,5". An optional item with nothing selected adds no entry.
					String updIds = "";
					if (map != null && map.size() > 0) {
						Iterator it = map.keySet().iterator();
						while(it.hasNext()) {
							updIds += it.next() + ",";
						}
						if(!Utils.isTextEmpty(updIds) && updIds.endsWith(",")){
							updIds = updIds.substring(0,updIds.length()-1);
						}
						addCommitItem(item.optString("id"),updIds);
					}
					break;
				case 2://简答
					TransactEdtTextView teview= (TransactEdtTextView) mHeaderView.findViewById(i+SpecialId);
					String content = teview.getText();
					required = item.optBoolean("isRequired", false);
					if (required) {
						if(Utils.isTextEmpty(content)){
							resetCommitItems();
							String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_edt_notify),item.optString("name"));
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
									.setMessage(notiy)
								.setPositiveButton(R.string.confirm, null);
							builder.show();
							return;
						}
						// A required text is always added; an optional one is added only when it
						// is not empty.
						addCommitItem(item.optString("id"),teview.getText());
					}else{
						if(!Utils.isTextEmpty(content)){
							addCommitItem(item.optString("id"),teview.getText());
						}
					}
					break;
				case 3://下拉框
					SpinnerView spview = (SpinnerView) mHeaderView.findViewById(i+SpecialId);
					// The dropdown value is added without a required check.
					addCommitItem(item.optString("id"),spview.getSelectId());
					break;
				case 4://图片
					if (item.optBoolean("isRequired", false)) {
						if(mImgUrlMap.get(i + SpecialId) == null || mImgUrlMap.get(i + SpecialId).size() == 0){//必填
							resetCommitItems();
							String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_image_notify),item.optString("name"));
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(notiy)
									.setPositiveButton(R.string.confirm, null);
							builder.show();
							return;
						}
					}
					updIds = "";
					if (mImgUrlMap.get(i + SpecialId) != null && mImgUrlMap.get(i + SpecialId).size() > 0) {
						Iterator<String> it = mImgUrlMap.get(i + SpecialId).iterator();
						while(it.hasNext()) {
							updIds += it.next() + ",";
						}
						if(!Utils.isTextEmpty(updIds) && updIds.endsWith(",")){
							updIds = updIds.substring(0,updIds.length()-1);
						}
						if(!Utils.isTextEmpty(updIds)) {
							addCommitItem(item.optString("id"), updIds);
						}
					}

					break;
				default:
					break;
			}

		}
		// The base cost is used unless a fee view exists. A single choice replaces it with the
		// chosen fee's cost, and a multiple choice replaces it with the sum of the chosen fees;
		// fees of 10.0 and 5.5 give 15.5, and their two ids are joined as in "3,7".
		mPayCost = mDataObj.optDouble("cost",0);
		mCostItems = "";
		if(mDataObj.optInt("isfree",0) == 2 && mDataObj.has("moreCost")) {
			int costType = mDataObj.optInt("moreCostType", 0);
			switch (costType) {
				case 1:
					SingleFeesView single = (SingleFeesView) mHeaderView.findViewById(SpecialId + SpecialFeesSingleId);
					String checkId = single.getCheckId();
					if (Utils.isTextEmpty(checkId) || checkId.equalsIgnoreCase("-1")) {
						resetCommitItems();
						String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
								.setMessage(notiy)
								.setPositiveButton(R.string.confirm, null);
						builder.show();
						return;
					}

					mPayCost = 0;
					mCostItems = single.getCheckId();
					mPayCost += single.getCheckCost();
					break;
				case 2://多选
					MultiFeesView multi = (MultiFeesView) mHeaderView.findViewById(SpecialId + SpecialFeesId);

					final HashMap<Integer, Double> mapFee = multi.getSelectMap();
					if (mapFee == null || mapFee.size() == 0) {
						resetCommitItems();
						String notiy = String.format(mActivity.getResources().getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));
						AlertDialog.Builder builder =new AlertDialog.Builder(mActivity)
								.setMessage(notiy)
								.setPositiveButton(R.string.confirm, null);
						builder.show();
						return;
					}
					mPayCost = 0;
					for (int mFeeid : mapFee.keySet()) {
						mCostItems += mFeeid + ",";
						mPayCost += mapFee.get(mFeeid);
					}
					if (!Utils.isTextEmpty(mCostItems) && mCostItems.endsWith(",")) {
						mCostItems = mCostItems.substring(0, mCostItems.length() - 1);
					}

					break;
				default:
					break;
			}
		}
		startCommit();
	}


	/**
	 * Creates the array on first use after a reset, so each submit starts empty.
	 */
	private JSONArray getCommitItems(){
		if(mCommitItems == null){
			mCommitItems = new JSONArray();
		}
		return mCommitItems;
	}

	/**
	 * 重置提交数据容器
	 */
	private void resetCommitItems(){
		// Setting the field to null makes the next getCommitItems start a new array; this runs on
		// each failed check and at the start of taskFinished.
		if(mCommitItems != null){
			mCommitItems = null;
		}
	}

	/**
	 * If building the entry throws, the error is printed and the entry is skipped.
	 */
	private void addCommitItem(String id,String value){
		try {
			JSONObject item = new JSONObject();
			item.put("id", id);
			item.put("value", value);
			getCommitItems().put(item);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 开始提交
	 */
	private void startCommit(){

		// Opens the progress dialog before sending. taskFinished closes it, or it is closed here
		// if building the request throws, in which case the gathered answers are also dropped.
		showDialogCustom();
		try {
			int auditStatus = mDataObj.optInt("auditStatus",5);
			// 101 exists only on the device and is sent as 1.
			if(auditStatus == AuditStatus101){
				auditStatus = 1;
			}
			JSONObject params = new JSONObject();
			// The record's id is sent as a number; without one, the intent's id extra is sent as a
			// string.
			if(mDataObj.has("id") && mDataObj != null) {
				params.put("id", mDataObj.optLong("id"));
			}else{
				params.put("id", mActivity.getIntent().getStringExtra("id"));
			}
			params.put("auditStatus", auditStatus);
			params.put("costItems", mCostItems);
			params.put("items", getCommitItems());
			params.put("cost", mPayCost);
			HashMap<String, Object> _params = new HashMap<>();
			// The whole request is sent as one JSON string under the key items.
			_params.put("items", params.toString());
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkSubmitCommonWork,
					_params,
					OnLineTransactFragment.this);
		}catch (Exception e){
			e.printStackTrace();
			removeDialogCustom();
			resetCommitItems();
		}
	}

	/**
	 * 取消申请
	 */
	private void onCancleClick(){
		// Sends only the application id. taskFinished handles the reply by showing a message and
		// marking the record as status 5.
		showDialogCustom();
		HashMap<String,Object> params = new HashMap<>();
		if(mDataObj.has("id") && mDataObj != null) {
			params.put("id", mDataObj.optLong("id"));
		}else{
			params.put("id", mActivity.getIntent().getStringExtra("id"));
		}

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkCancelCommonWork,
				params,
				OnLineTransactFragment.this);
	}


	/**
	 * 重新申请
	 */
	private void onRedoClick(){
		// No request is sent: the record is marked 101 and the form is rebuilt. That shows the
		// opinion panel, passes 101 to the button bar and, with commonStatus 2, removes the cover
		// so the answers can be changed and submitted again.
		if(mDataObj != null) {
			try {
				mDataObj.put("auditStatus", AuditStatus101);
			}catch (Exception e){
				e.printStackTrace();
			}
			initViews();
		}
	}

	/**
	 * 支付
	 */
	private void onPayClick(){
		// Creates an order for this application with resourceType 19; taskFinished then asks for
		// payment parameters and opens them in WebViewActivity.
		showDialogCustom();
		HashMap<String,Object> params = new HashMap<>();
		params.put("resourceType",19);
		if(mDataObj.has("id") && mDataObj != null) {
			params.put("resourceId", mDataObj.optLong("id"));
		}else{
			params.put("resourceId", mActivity.getIntent().getStringExtra("id"));
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders,
				params,
				OnLineTransactFragment.this);
	}


	/**
	 * 显示图片选择Dialog
	 */
	private void showImgDialog() {
		// The dialog and its listener are created once and reused. Each choice reads mImgSelectId,
		// which the view's click sets before the dialog opens.
		if (mPhotoAlbumDialog == null) {
			mPhotoAlbumDialog = new PhotoAlbumDialog(mActivity);
			mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
				@Override
				public void onItemClick(int viewId) {
					// cleanBimp runs first because it resets Bimp.imgMaxSize to 9. The limit is
					// then set to 6, or to 1 for an avatar item found by subtracting SpecialId
					// from the view id, and the current image count is stored in the application's
					// tybsImgSize.
					cleanBimp();

					Bimp.imgMaxSize = 6;
					JSONObject selItem = mDataList == null ? null : mDataList.optJSONObject(mImgSelectId - SpecialId);
					if (selItem != null && selItem.optInt("questionType", 0) == 9) {
						Bimp.imgMaxSize = 1;
					}
					((PlatformApp) mActivity.getApplication()).tybsImgSize = mImgUrlMap.get(mImgSelectId).size();
					// A field that already holds its limit of images cannot take more.
					if (mImgUrlMap.get(mImgSelectId).size() == Bimp.imgMaxSize) {
						Toast.makeText(mActivity,
								String.format(mActivity.getResources().getString(R.string.photoalbum_most_pic),
										"" + Bimp.imgMaxSize),
								Toast.LENGTH_SHORT).show();
						return;
					}

					switch (viewId) {
					case R.id.dialog_item1:// 拍照
						// The camera writes into a file obtained from CacheHandler; its path is
						// kept in mCameraPath because onActivityResult needs it after the camera
						// returns.
						File mCameraFile = CacheHandler.getCameraImgPath(mActivity);
						mCameraPath = mCameraFile.getAbsolutePath();
						Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
						// The request codes REQUESTCODE_CAMERA (camera) and REQUESTCODE_IMAGE (album) must match the cases
						// in onActivityResult.
						startActivityForResult(intentCamera, Configs.REQUESTCODE_CAMERA);
						break;
					case R.id.dialog_item2:// 照片
						Intent intent = new Intent(mActivity, PhotoAlbumActivity.class);
						OnLineTransactFragment.this.startActivityForResult(intent, Configs.REQUESTCODE_IMAGE);
						break;
					case R.id.dialog_item3:// 取消
						mPhotoAlbumDialog.cancel();
						break;
					default:
						break;
					}
				}
			});
		}

		mPhotoAlbumDialog.show();

	}

	/**
	 * Sends one image string with resourceType "19". The reply is matched to a view through
	 * mImgSelectId, so the selection must not change while uploads are running.
	 */
	private void startUpload(String imgStr) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("imgStr", imgStr);
		params.put("resourceType", "19");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params,
				OnLineTransactFragment.this);

	}

	/**
	 * Only successful results are handled. Album picks are read from Bimp.drr and the camera shot
	 * from mCameraPath; each runs after a short delay on a new Handler and ends with cleanBimp, so
	 * the next selection starts empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (resultCode != Activity.RESULT_CANCELED) {
				switch (requestCode) {
				// 如果是直接从相册获取
				case Configs.REQUESTCODE_IMAGE:
					showDialogCustom();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// started counts the uploads that were sent. If none were sent, the
							// dialog is closed here, because no upload reply from this batch will
							// come to close it.
							int started = 0;
							try {
								int i = 0;
								for (String path : Bimp.drr) {
									i++;
									// The flag is raised when the loop reaches the last path, so
									// the upload reply handled after that closes the progress
									// dialog.
									if (i == Bimp.drr.size()) {
										mIsImgUploadFinish = true;
									}
									try {
										Bimp.revitionImageSize(path, false);
										// After revitionImageSize runs for this path, the newest
										// entry of Bimp.base64Arr is read and sent.
										startUpload(Bimp.base64Arr.get(Bimp.base64Arr.size() - 1));
										started++;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (started == 0) {
								mIsImgUploadFinish = false;
								removeDialogCustom();
							}

							cleanBimp();
						}
					}, 300);

					break;
				// 如果是调用相机拍照时
				case Configs.REQUESTCODE_CAMERA:
					showDialogCustom();
					new Handler().postDelayed(new Runnable() {
						public void run() {

							// A single camera image is both the first and the last, so the flag is
							// raised before the upload; on failure it is lowered and the dialog
							// closed.
							mIsImgUploadFinish = true;
							try {
								Bimp.revitionImageSize(mCameraPath, true);
								startUpload(Bimp.base64Arr.get(0));
							} catch (Exception e) {
								e.printStackTrace();
								mIsImgUploadFinish = false;
								removeDialogCustom();
							}
							cleanBimp();
						}
					}, 200);

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 清理图片存储方式
	 */
	private void cleanBimp() {
		// 清理图片相关所有变量数据
		if (Bimp.drr.size() != 0) {
			// Empties the static Bimp buffers shared with the photo album screens, resets max to 0
			// and imgMaxSize to 9, and calls FileUtils.deleteDir, so the next image selection
			// starts from empty buffers.
			Bimp.drr.clear();
			Bimp.drr = new ArrayList<>();
		}
		if (Bimp.bmp.size() != 0) {
			Bimp.bmp.clear();
			Bimp.bmp = new ArrayList<>();
		}
		if (Bimp.base64Arr.size() != 0) {
			Bimp.base64Arr.clear();
			Bimp.base64Arr = new ArrayList<>();
		}
		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
		FileUtils.deleteDir();
	}

	@Override
	public void onDestroy() {
		// Unregistering the handler stops events 3 and 29 from reaching a destroyed fragment.
		super.onDestroy();
		cleanBimp();

		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	/**
	 * Every reply first drops the gathered answers and stops the list's refresh indicator. A null
	 * result only closes the dialog. An Error closes it and shows the message: as a dialog that
	 * reloads on confirm for a failed cancel, and as a toast otherwise.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isError) {
		super.taskFinished(taskType, result, isError);
		resetCommitItems();
		if(mListView != null) {
			mListView.complete();
		}

		if (result == null) {
			removeDialogCustom();
			return;
		} else if (result instanceof Error) {

			removeDialogCustom();
			try {
				if(taskType == TaskType.TaskOrMethod_CommonWorkCancelCommonWork){
					new AlertDialog.Builder(mActivity)
							.setCancelable(false)
							.setMessage(((Error) result).getMessage())
							.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mListView.startRefresh();
								}
							}).show();
				}else {
					Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return;
		}

		switch (taskType) {
		case TaskOrMethod_UserUploadPhoto://上传图片
			// Only a reply handled after the last upload was started closes the dialog. Each reply
			// with an item adds its path to the list of the view in mImgSelectId and redraws that
			// view.
			if (mIsImgUploadFinish) {
				mIsImgUploadFinish = false;
				removeDialogCustom();
			}
			if(result instanceof JSONObject) {

				JSONObject dataObj = (JSONObject)result;
				if (dataObj.has("item")) {
					JSONObject item = dataObj.optJSONObject("item");

					mImgUrlMap.get(mImgSelectId).add(item.optString("path"));
					ImageUploadView layout = (ImageUploadView) mHeaderView.findViewById(mImgSelectId);
					layout.setImgUrlList(mImgUrlMap.get(mImgSelectId));
					layout.updateAdapter();
				}
			}
			break;
		case TaskOrMethod_SaveNewOrders:
			removeDialogCustom();
			if(result instanceof JSONObject) {

				JSONObject dataObj = (JSONObject)result;
				if (dataObj.has("item")) {
					JSONObject item = dataObj.optJSONObject("item");

					// Event 28 goes out first; then payment parameters are requested for the new
					// order, with 9 and "19" passed to getPayData alongside its number and
					// description.
					EventManager.getInstance().sendMessage(28);

					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams, DataLoader.getInstance()
							.getPayData(item.optString("orderNum"), 9, item.optString("description"), "19"), OnLineTransactFragment.this);
				}
			}

			break;
			case TaskOrMethod_GetPayDataParams:
				// The data field of the reply is passed as text to WebViewActivity, flagged with
				// isTybs.
				JSONObject jsonObject = (JSONObject) result;
				String result_ = jsonObject.opt("data").toString();

				Intent mIntent = new Intent(mContext, WebViewActivity.class);
				mIntent.putExtra("result", result_);
				mIntent.putExtra("isTybs",true);
				startActivity(mIntent);
			break;
		case TaskOrMethod_CommonWorkSubmitCommonWork:
		{
			removeDialogCustom();
			if(result instanceof JSONObject) {

				// The returned item replaces the record, so the rebuilt form shows the saved
				// state.
				setData(((JSONObject) result).optJSONObject("item"));
				initViews();
				try {
					new AlertDialog.Builder(mActivity)
							.setMessage(R.string.identify_commit_succeed)
							.setPositiveButton(R.string.confirm, null).show();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		}
		case TaskOrMethod_CommonWorkCancelCommonWork:

			removeDialogCustom();
			try {
				new AlertDialog.Builder(mActivity)
						.setMessage(R.string.unioffices_auditStatus_7)
						.setPositiveButton(R.string.confirm, null).show();

				// Event 28 is sent after the cancel message; the record is then marked status 5
				// locally and rebuilt without a reload.
				EventManager.getInstance().sendMessage(28);
			}catch (Exception e){
				e.printStackTrace();
			}
			if(mDataObj != null) {
				try {
					mDataObj.put("auditStatus",5);
				}catch (Exception e){
					e.printStackTrace();
				}
				initViews();
			}
			break;
		case TaskOrMethod_CommonWorkGetCommonWork:
			removeDialogCustom();
			if(result instanceof JSONObject) {

				JSONObject dataObj = (JSONObject)result;
				if (dataObj.has("item")) {
					// If the reply has no item, the previous record is kept and the form is
					// rebuilt from it.
					mDataObj = dataObj.optJSONObject("item");
				}

			}
			setData(mDataObj);
			initViews();
			break;
		default:
			break;
		}
	}

}
