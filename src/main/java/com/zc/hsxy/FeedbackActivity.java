/*
 * Chat screen with two modes: one-to-one messages with a user, or feedback sent to administrators
 * under resource type 14. onCreate picks the mode from the intent. With "isPush" it first loads
 * the user and builds the view in taskFinished; with "data" it parses the partner's JSON;
 * otherwise mFriendInfo stays null and the feedback mode applies. initView attaches the adapter
 * and starts a refresh, and the refresh callback requests a page of messages. taskFinished merges
 * each page into mDataArr and advances mPageNo. Sending text, or one photo in feedback mode, posts
 * MessageSendMsg, and on success the sent item is appended locally. The static Bimp lists hold
 * picked images and are reset after a successful send and in onDestroy.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.common.umeng.PermissionsHelper;
import com.priledor.CustomCommentView;
import com.priledor.PhotoAlbumDialog;
import com.priledor.PullToRefreshListView;
import com.priledor.emoji.EmojiUtils;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.FileUtils;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	/**
	 * The chat partner's id, taken from fromUser.id when present, else from the object's own id.
	 */
	private long mFriendId;
	/**
	 * A null value means feedback mode, which decides the request type in onRefresh, onSendClick
	 * and initView.
	 */
	private JSONObject mFriendInfo;
	
	private PullToRefreshListView mListView;
	private ChatMsgViewAdapter mListAdapter;
	private JSONArray mDataArr;
	
	private CustomCommentView mCustomCommentView;
	
	private int mPageSize = 20;			//默认一页几条数据
	/**
	 * Starts at 1 and goes up only when a page returns items. A page-1 result replaces mDataArr
	 * instead of joining onto it.
	 */
	private int mPageNo = 1;			//默认当前页
	
	/**
	 * Set true in setImage just before a photo is sent, so the echoed message gets type "2". Every
	 * send outcome clears it, and so does any null or Error result, whatever the task type.
	 */
	boolean mIsSendPhoto = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_feedback);
		
		mCustomCommentView = (CustomCommentView)findViewById(R.id.custom_commentview);
		mCustomCommentView.initView(this,
				getIntent().getBooleanExtra("isFeedback", false) ? 1 : 2);
		
		mCustomCommentView.setOnPhotoViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file permission is checked before the album dialog opens; a denial shows the
				// settings prompt instead.
				PermissionsHelper.verifyFilePermissions(FeedbackActivity.this, new PermissionsHelper.PermissionsListener() {
					@Override
					public void verifyResult(boolean isOk, boolean needReCheck) {
						if (isOk) {
							showPhotoAlbumDialog();
						} else {
							PermissionsHelper.alertPermissionSetting(FeedbackActivity.this);
						}
					}
			
				});
			}
		});
		
		// When opened from a push, the user is fetched first and taskFinished calls initView. The
		// early return skips the setup below.
		if(getIntent().hasExtra("isPush")){
			if(getIntent().getBooleanExtra("isPush", false)){
				showDialogCustom(1001);
				
				HashMap<String,Object> params = new HashMap<String,Object>();
				params.put("otherUserId", getIntent().getStringExtra("id"));
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_UserGetUser, 
						params, 
						FeedbackActivity.this);
				return;
			}
		}
		// The string title is set only when isFeedback is true. If "data" is present, the
		// partner's nickname below replaces it.
		if(getIntent().hasExtra("isFeedback")){
			if(getIntent().getBooleanExtra("isFeedback", false)){
				setTitleText(getString(R.string.feedback_title));
			}
		}
		
		if(getIntent().hasExtra("data")){
			// If the JSON fails to parse, mFriendInfo stays null and the screen falls into
			// feedback mode.
			try{
				mFriendInfo = new JSONObject(getIntent().getStringExtra("data"));
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			if(mFriendInfo != null){
				// When the data is a message, the partner is the sender nested under fromUser;
				// otherwise the object is the user itself.
				if(mFriendInfo.has("fromUser")){
					JSONObject userObj = mFriendInfo.optJSONObject("fromUser");
					setTitleText(userObj.optString("nickName"));
					mFriendId = userObj.optLong("id");
				}else{
					setTitleText(mFriendInfo.optString("nickName"));
					mFriendId = mFriendInfo.optLong("id");
				}
				
			}
		}
		
		initView();
	}
	
	PhotoAlbumDialog mPhotoAlbumDialog;
	private void showPhotoAlbumDialog(){
		// The dialog is created once, on first use, and then reused, with the camera option
		// hidden.
		if(mPhotoAlbumDialog == null){
			
			mPhotoAlbumDialog = new PhotoAlbumDialog(this);
			mPhotoAlbumDialog.isShowCamera(false);
			
			mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
				
				@Override
				public void onItemClick(int resId) {
					switch (resId) {
					case R.id.dialog_item2:
						// 相册
						Bimp.max = 0;
						Bimp.imgMaxSize = 1;
						Intent photoIntent = new Intent(FeedbackActivity.this, PhotoAlbumActivity.class);
						// Request code REQUESTCODE_IMAGE is matched in onActivityResult.
						startActivityForResult(photoIntent, Configs.REQUESTCODE_IMAGE);
						break;
					case R.id.dialog_item3:
						// 取消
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
	 * 初始化view
	 */
	protected void initView() {
		mListView = (PullToRefreshListView)findViewById(R.id.listView);
		// Each pull requests page mPageNo. Chat mode filters by fromId, while feedback mode asks
		// for admin messages with resourceType "14".
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				DataLoader dataLoader = DataLoader.getInstance();
				if(mFriendInfo != null){
					HashMap<String,Object> params = new HashMap<String,Object> ();
					params.put("fromId", mFriendId);
					params.put("pageSize", mPageSize);
					params.put("pageNo", mPageNo);
					dataLoader.startTaskForResult(
							TaskType.TaskOrMethod_MessageListChat, 
							params, 
							FeedbackActivity.this);
				}else{
					HashMap<String,Object> params = new HashMap<String,Object> ();
					params.put("pageSize", mPageSize);
					params.put("pageNo", mPageNo);
					params.put("resourceType", "14");
					dataLoader.startTaskForResult(
							TaskType.TaskOrMethod_MessageListAdminMsgs, 
							params, 
							FeedbackActivity.this);
				}
				
			}
		});
		
		//获取自己的个人信息
		String loginUserId = "";
		String loginUserHead = "";
		// Without stored user info, empty id and head image strings are passed to the adapter.
		JSONObject tmpObj = DataLoader.getInstance().getUserInfoObj();
		if(tmpObj != null){
			loginUserId = tmpObj.optString("id");
			loginUserHead = tmpObj.optString("headImage");
		}
		mListAdapter = new ChatMsgViewAdapter(FeedbackActivity.this,
				loginUserId, loginUserHead);

		// The adapter gets message type 0 for chat and 14 for feedback. Only feedback mode turns
		// on the photo button, which matches setImage always sending toResource "14".
		if(mFriendInfo != null){
			mListAdapter.setMsgType(0);
		}else{
			mListAdapter.setMsgType(14);
			if (mCustomCommentView != null) {
				mCustomCommentView.setPhotoView(true);
			}
		}
		
		mListView.setAdapter(mListAdapter);
		
		// Starting the refresh fires onRefresh, which makes the first page request.
		mListView.startRefresh();
	}
	
	//--------------------- 事件 ------------------------
	/**
	 * 发送
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void onSendClick(View v){
		// Without a network connection, the user sees a toast and nothing is sent.
		if(!Utils.isInternetAvaiable(FeedbackActivity.this)){
			Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String message = mCustomCommentView.getEditView().getText().toString();
		// Only plain spaces are stripped for this check, so a message made only of spaces is
		// rejected.
		if(TextUtils.isEmpty(message) || (message.replaceAll(" ", "").length() == 0)){
			Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_please_input), Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		// Chat sends to resource "1" with the partner's toId; feedback sends to resource "14" with
		// type "1", which marks a text message.
		if(mFriendInfo != null){
			params.put("toResource", "1");
			params.put("toId", mFriendId);
		}else{
			params.put("toResource", "14");
			params.put("type", "1");
		}
		
		params.put("content", EmojiUtils.convertToUnicode(message));		
		DataLoader dataLoader = DataLoader.getInstance();
		dataLoader.startTaskForResult(
				TaskType.TaskOrMethod_MessageSendMsg,
				params, 
				FeedbackActivity.this);
	}
	
	/**
	 * 当点击EditText外的View时隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		// On each touch-down, the keyboard is hidden when the focused view is an EditText and the
		// touch falls outside its area. The event is still passed on to the normal dispatch either
		// way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
			View v = getCurrentFocus();  
			if (isShouldHideInput(v, ev)) {  
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				if (v != null && imm != null) {  
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}  
			}         
		}
		
		return super.dispatchTouchEvent(ev);
	}
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The hit area is the EditText's parent, not the EditText itself. When nothing is
			// focused, true is returned, but the caller's null check stops the hide.
			View target = (View)v.getParent();
			int[] l = { 0, 0 };
			target.getLocationInWindow(l);
			int left = l[0], top = l[1];
			int bottom = top + target.getHeight();
			int right = left + target.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * 设置图片
	 */
	private void setImage(String iamgePath) {
		try {
			File file = new File(iamgePath);
			
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			//设置参数，在不加载bitmap到内存的情况下，获取图片宽高
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height and does not decode any pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, options);
			bis.close();
			
			//图片控制在1000*1000以内
			int sampleSize = 0;    //压缩倍数
			// Each step halves the size until both sides are 1000 or less. For a 3000x2000 image:
			// at shift 0 the width is 3000, at shift 1 it is 1500, and at shift 2 the size is
			// 750x500, so it stops at 2.
			while(options.outWidth >> sampleSize > 1000 
					|| options.outHeight >> sampleSize > 1000){
				sampleSize++;
			}
			
			// A second stream is opened because the bounds pass has already read the first one.
			BufferedInputStream bis2 = new BufferedInputStream(new FileInputStream(file));
			// In that example 2^2 gives inSampleSize 4, so the decoded bitmap is about 750x500.
			options.inSampleSize = (int) Math.pow(2, sampleSize);    //必须是2的次方
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(bis2, null, options);
			bis2.close();
			
			// With the identity matrix, createBitmap makes a same-size copy of the decoded bitmap.
			Matrix matrix = new Matrix();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);
			
			//获取bitmap字节数组
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG at quality 100 is Base64-encoded with DEFAULT flags, which puts line breaks in
			// the output. The result is sent as the message content.
			resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			String codeString = Base64.encodeToString(bos.toByteArray(),
					Base64.DEFAULT);
			
			mIsSendPhoto = true;
			
			showDialogCustom(1001);
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toResource", "14");
			params.put("content", codeString);
			params.put("type", "2");
			DataLoader dataLoader = DataLoader.getInstance();
			dataLoader.startTaskForResult(
					TaskType.TaskOrMethod_MessageSendMsg,
					params, 
					FeedbackActivity.this);
			
		} catch (Exception e) {
			// Any failure, such as a missing file or a failed decode, is only printed. No request
			// is sent, and if it happens before the flag is set, mIsSendPhoto stays false.
			e.printStackTrace();
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 照片选择后
		if (resultCode == RESULT_OK && requestCode == Configs.REQUESTCODE_IMAGE) {
			try {
				// The last path in Bimp.drr is taken as the picked image. An empty list throws,
				// and the catch below handles it.
				String filePath = Bimp.drr.get(Bimp.drr.size() - 1);
				if (filePath != null && filePath.length() > 0) {
					if (filePath.contains("images/media")) {
						
					}
				}
				
				setImage(filePath);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// The static lists are cleared and replaced, and imgMaxSize goes back to 9, so the next
		// album screen does not inherit this screen's picks.
		if(Bimp.drr.size() != 0){
			Bimp.drr.clear();
			Bimp.drr = new ArrayList<String>();
		}
		if(Bimp.bmp.size() != 0){
			Bimp.bmp.clear();
			Bimp.bmp = new ArrayList<Bitmap>();
		}
		if(Bimp.base64Arr.size() != 0){
			Bimp.base64Arr.clear();
			Bimp.base64Arr = new ArrayList<String>();
		}
		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
		FileUtils.deleteDir();
	}
	
	//--------------------- task ---------------------
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		// Every completion, of any task type, ends the refresh spinner and closes the dialog
		// before the result is checked.
		super.taskFinished(taskType, result, success);
		
		if(mListView != null){
			mListView.onRefreshComplete();
		}
		removeDialogCustom();
		
		if(result == null){
			if(mIsSendPhoto){
				mIsSendPhoto = false;
			}
			return;
		}
		
		if(result instanceof Error){
			Toast.makeText(FeedbackActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			
			if(mIsSendPhoto){
				mIsSendPhoto = false;
			}
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_UserGetUser:	//获取单个用户资料
			if(result instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)result;
				if(jsonObject.has("item")){
					mFriendInfo = jsonObject.optJSONObject("item");
					setTitleText(mFriendInfo.optString("nickName"));
					mFriendId = mFriendInfo.optLong("id");
					
					// In push mode the view, and so the first page request, is set up only here,
					// once the partner is known.
					initView();
					// The view is already assigned in onCreate; this lookup returns the same view.
					mCustomCommentView = (CustomCommentView)findViewById(R.id.custom_commentview);
				}
			}
			break;
			
		case TaskOrMethod_MessageListChat:	//消息详细列表
			if(result instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)result;
				if(jsonObject.has("items")){
					// A page-1 response drops any earlier rows so the list is rebuilt, not added
					// to.
					if(mPageNo == 1){
						mDataArr = null;
					}
					JSONArray items = jsonObject.optJSONArray("items");
					
					if(items != null && items.length() > 0){
						EmojiUtils.replaceEmoji(items);
						int length = items.length();
						// For later pages the selection goes to position length - 1 of the joined
						// array, for example 19 for a full page of 20, rather than the end.
						mDataArr = DataLoader.getInstance().joinJSONArray(items, mDataArr);
						
						mListAdapter.setData(mDataArr);
						mListAdapter.notifyDataSetChanged();
						if(mPageNo == 1){
							mListView.setSelection(mDataArr.length() - 1);
						}else{
							mListView.setSelection(length - 1);
						}
						// The page number advances only when items came back, so an empty page is
						// requested again on the next pull.
						mPageNo ++;
					}
				}
			}
			break;
			
		case TaskOrMethod_MessageListAdminMsgs:	//反馈列表
			if(result instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)result;
				if(jsonObject.has("items")){
					// Same paging and merging rules as the chat list above.
					if(mPageNo == 1){
						mDataArr = null;
					}
					JSONArray items = jsonObject.optJSONArray("items");
					
					if(items != null && items.length() > 0){
						EmojiUtils.replaceEmoji(items);
						int length = items.length();
						mDataArr = DataLoader.getInstance().joinJSONArray(items, mDataArr);
						
						mListAdapter.setData(mDataArr);
						mListAdapter.notifyDataSetChanged();
						if(mPageNo == 1){
							mListView.setSelection(mDataArr.length() - 1);
						}else{
							mListView.setSelection(length - 1);
						}
						mPageNo ++;
					}
				}
			}
			break;
			
		case TaskOrMethod_MessageSendMsg:	//发送消息
			if(result instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)result;
				// The sent message is built locally from the server's item and the user's own id
				// and head image, so the list is not reloaded.
				if(jsonObject.has("item")){
					
					if (mCustomCommentView != null) {
						//清空输入框
						mCustomCommentView.resetCustomEditview(this);
					}
					
					JSONObject item = jsonObject.optJSONObject("item");
					if(item != null){
						EmojiUtils.replaceEmoji(item);
						
						JSONObject obj = new JSONObject();
						try {
							obj.put("id", item.optString("id"));
							obj.put("createDate", item.optString("createDate"));
							obj.put("content",
									item.optString("content"));
							// The flag is used up here: "2" marks a photo and "1" marks text.
							if (mIsSendPhoto) {
								mIsSendPhoto = false;
								obj.put("type", "2");
							} else {
								obj.put("type", "1");
							}

							// 获取自己的个人信息
							String loginUserHead = "";
							String loginUserId = "";
							JSONObject tmpObj = DataLoader.getInstance().getUserInfoObj();
							if (tmpObj != null) {
								loginUserId = tmpObj.optString("id");
								loginUserHead = tmpObj.optString("headImage");

							}
							JSONObject userObj = new JSONObject();
							userObj.put("id", loginUserId);
							userObj.put("headImage", loginUserHead);
							obj.put("fromUser", userObj);
							
							if(mDataArr == null){
								mDataArr = new JSONArray();
							}
							
							mDataArr.put(obj);
							mListAdapter.setData(mDataArr);
							mListAdapter.notifyDataSetChanged();
							mListView.setSelection(mDataArr.length() - 1);
							
							// After a successful send the album state is reset, with imgMaxSize
							// set to 1 for this screen, not the 9 used in onDestroy.
							Bimp.max = 0;
							Bimp.imgMaxSize = 1;
							if (Bimp.drr.size() != 0) {
								Bimp.drr.clear();
								Bimp.drr = new ArrayList<String>();
							}
							if (Bimp.bmp.size() != 0) {
								Bimp.bmp.clear();
								Bimp.bmp = new ArrayList<Bitmap>();
							}
							if (Bimp.base64Arr.size() != 0) {
								Bimp.base64Arr.clear();
								Bimp.base64Arr = new ArrayList<String>();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							
							// Even when the local echo fails, the photo flag is cleared so the
							// next text send is not labelled a photo.
							if(mIsSendPhoto){
								mIsSendPhoto = false;
							}
						}
						
						
					}else{
						if(mIsSendPhoto){
							mIsSendPhoto = false;
						}
					}
				}else{
					// A response with no item appends nothing but still clears the photo flag.
					if(mIsSendPhoto){
						mIsSendPhoto = false;
					}
				}
			}else{
				if(mIsSendPhoto){
					mIsSendPhoto = false;
				}
			}
			break;
			
		default:
			break;
		}
	}
}
