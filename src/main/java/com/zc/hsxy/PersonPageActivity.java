/*
 * Shows another user's profile, chosen by the "id" intent extra, and lets the viewer add, follow
 * or unfollow, message or delete that user. onCreate requests the user record. taskFinished stores
 * it in mUserInfo, fills the views through initView and then, if the profile allows it, requests
 * the photos for a grid of at most four. All friend actions send the same apply task with a
 * different "status" value. The mIsAddFriend and mIsDeleteFriend flags tell taskFinished which
 * action a result belongs to, and any other apply result reloads the profile. A handler is
 * registered with EventManager in onCreate and removed in onDestroy.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonPageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Whole user-get response: profile fields sit under its "item" object, while "isFriend" and
	 * "favoriteStatus" are read at top level. It is null until the first load finishes and is set
	 * back to null after a successful delete.
	 */
	private JSONObject mUserInfo;
	
	/**
	 * At most four photo objects copied from the photo response; it stays null when no photos
	 * arrive, which gives the grid a count of zero.
	 */
	private JSONArray mAlbumArr;
	private GridView mAlbumGridView;
	private ContentAdapter mAlbumAdapter;
	/**
	 * Set just before an add or delete request so taskFinished can route the UserApply result;
	 * both flags are cleared when that task returns null or an Error.
	 */
	private boolean mIsAddFriend = false;
	private boolean mIsDeleteFriend = false;
	
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private Handler mHandler=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personl_page);
		
		// The request only starts the load; the profile is drawn later in taskFinished, once the
		// result arrives.
		loadUserData(getIntent().getStringExtra("id"));
		
		EventManager.getInstance().setHandlerListenner(mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				int iTag = msg.what;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	/**
	 * 加载用户信息
	 * 
	 * @param userId
	 */
	public void loadUserData(String userId) {
		// Progress dialog 1001 is removed at the start of taskFinished for any result, including
		// errors.
		showDialogCustom(1001);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("otherUserId", userId);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, params, this);
	}
	
	/**
	 * Does nothing while mUserInfo or its "item" object is missing. It runs again on every
	 * user-get result, so a reload resets the adapter, the button states and the click listeners.
	 */
	protected void initView() {
		if(mUserInfo==null){
			return;
		}
		JSONObject userJo = mUserInfo.optJSONObject("item");
		if(userJo==null){
			return;
		}
		
		/** 标题栏 */
		this.setTitleText(String.format(getString(R.string.personal_page_title),userJo.optString("nickName")));

		/** 用户头像 */
		ImageLoader.getInstance().displayImage(userJo.optString("headImage"),
				 (ImageView) findViewById(R.id.user_avator), ImageLoaderConfigs.displayImageOptionsRound);
		
		/** 用户昵称 */
		((TextView) findViewById(R.id.user_name)).setText(userJo.optString("nickName"));
		
		/** 性别 */
		if(userJo.optString("xb").equalsIgnoreCase("0")){
			// "xb" equal to "0" shows the woman icon; any other value, including a missing field
			// that optString turns into "", shows the man icon.
			findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_woman));
		}else{
			findViewById(R.id.user_gender).setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_man));
		}
		/** 荣誉头衔 */
		((TextView) findViewById(R.id.user_honoraryTitle)).setText(userJo.optString("honoraryTitle"));
		/** 地址或项目 */
		if (userJo.optInt("userType") == 1){
			// The area row is only ever made visible here, for userType 1, and is never hidden
			// again on a reload.
			findViewById(R.id.group_user_area).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_address)).setText(userJo.optString("lydqm"));
		}
			
		/** 签名 */
		if(Utils.isTextEmpty(userJo.optString("selfIntroduction"))){
			((TextView) findViewById(R.id.user_signature)).setText(getResources().getString(R.string.selfIntroduction_no));
		}else{
			((TextView) findViewById(R.id.user_signature)).setText(userJo.optString("selfIntroduction"));
		}
		
		/** 其他信息 */
		if(userJo.optBoolean("phoneVisible")){
			// Phone and class rows are only shown when their visibility flags are true; email is
			// always shown, with a placeholder text when emailVisible is false.
			findViewById(R.id.group_user_phone).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_phone)).setText(userJo.optString("phone"));
		}
		if(userJo.optBoolean("classVisible")){
			findViewById(R.id.group_user_class).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_class)).setText(userJo.optString("bjmc"));
		}
		((TextView) findViewById(R.id.user_email)).setText(
					userJo.optBoolean("emailVisible")?userJo.optString("email"):getResources().getString(R.string.personal_page_null));
		/** 相册 */
		mAlbumGridView = (GridView) findViewById(R.id.photo_album);
		// Cell taps are turned off on the grid itself; the surrounding photo_album_layout takes
		// the click and opens the album.
		mAlbumGridView.setEnabled(false);
		// Side of one square cell: screen width minus Utils.dipToPixels(140), split into four
		// columns with integer division. For example, a 1080 px screen where that call returns 420
		// gives (1080 - 420) / 4 = 165 px.
		final int width = (getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(this, 100 + 20 + 20))/ 4;
		mAlbumGridView = (GridView) findViewById(R.id.photo_album);
		mAlbumGridView.setAdapter( mAlbumAdapter = new ContentAdapter(){
			@Override
			public int getCount() {
				// Follows mAlbumArr, so the grid stays empty until the photo task fills the array
				// and calls notifyDataSetChanged.
				return mAlbumArr == null ? 0 : mAlbumArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if(view == null){
					view = View.inflate(PersonPageActivity.this, R.layout.listcell_index_album, null);
				}
				
				ImageView imageView = (ImageView)view.findViewById(R.id.image);
				ViewGroup.LayoutParams param = imageView.getLayoutParams();
				// Forces every cell to a square of the computed width, matching the album row
				// height set further down.
				param.width = param.height = width;
				
				/* 从JSONArray中取出元素*/
				JSONObject  valueJSON = mAlbumArr.optJSONObject(position);
				// optJSONObject returns null for a missing or non-object entry, and such a cell
				// then loads no image.
				if(valueJSON != null)
				{
					/* 获得JSONObject中的数据*/
					String value = valueJSON.optString("path");
					
					/* 显示相片*/
					ImageLoader.getInstance().displayImage(value,imageView, ImageLoaderConfigs.displayImageOptionsBg);
				}
				
				return view;
			}
		});
		
		/* 判断是否是好友*/
		if (mUserInfo.optBoolean("isFriend")){
			//删除好友
			findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
			// Friends see message and delete; the add and follow buttons are hidden.
			findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
			findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
		}else{
			//添加好友
			findViewById(R.id.btn_add_friend).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_send_msg).setVisibility(View.GONE);
			findViewById(R.id.btn_delete_friend).setVisibility(View.GONE);
			// For non-friends the follow button appears only when "attentionable" is true.
			if(userJo.optBoolean("attentionable")){
				findViewById(R.id.btn_atten_friend).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
			}
		}
		// A "favoriteStatus" of "0" puts the cancel-follow text on the button; onClick runs the
		// same test to choose the status it sends.
		if (mUserInfo.has("favoriteStatus") && mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0")) {
			((TextView) findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_cancel_atten));
		} else {
			((TextView) findViewById(R.id.btn_atten_friend)).setText(getString(R.string.personal_page_atten_friend));
		}
		
		// Sets the album row height to one cell side, so one row of four square photos fits; the
		// cast requires a RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) findViewById(R.id.photo_album_layout).getLayoutParams();
		layoutParam.height = width;
		findViewById(R.id.photo_album_layout).setLayoutParams(layoutParam);
		
		// Listeners are attached only here, so the buttons do nothing until a user record has
		// loaded.
		findViewById(R.id.photo_album_layout).setOnClickListener(this);
		findViewById(R.id.btn_add_friend).setOnClickListener(this);
		findViewById(R.id.btn_atten_friend).setOnClickListener(this);
		findViewById(R.id.btn_send_msg).setOnClickListener(this);
		findViewById(R.id.btn_delete_friend).setOnClickListener(this);
	}
	
	public void onRightBtnClick(View view) {
		
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// The flag is set before the request so the result takes the add branch in taskFinished;
		// status "2" marks an add.
		case R.id.btn_add_friend:
			if(mUserInfo!=null){
				this.mIsAddFriend = true;
				
				showDialogCustom(1001);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("toUserIds", getIntent().getStringExtra("id"));
				params.put("status", "2");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
			}
			break;
		// Toggles follow: it sends "1" when favoriteStatus is "0" and "0" otherwise. No flag is
		// set, so the result falls to the reload branch, which redraws the button text.
		case R.id.btn_atten_friend:
			if(mUserInfo!=null){
				showDialogCustom(1001);
				
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("toUserIds", getIntent().getStringExtra("id"));
				params.put("status", mUserInfo.has("favoriteStatus") && mUserInfo.optString("favoriteStatus").equalsIgnoreCase("0") ? "1" : "0");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, this);
			}
			break;
		// Delete first asks for confirmation; the flag and the request with status "3" only happen
		// on the positive button.
		case R.id.btn_delete_friend:
			if(mUserInfo!=null){
				new AlertDialog.Builder(this).setMessage(String.format(getResources().getString(R.string.personal_page_delete_friend_dialog), mUserInfo.optJSONObject("item").optString("nickName")))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PersonPageActivity.this.showDialogCustom(1001);
							
							PersonPageActivity.this.mIsDeleteFriend = true;
							
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("toUserIds", getIntent().getStringExtra("id"));
							params.put("status", "3");
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserApply, params, PersonPageActivity.this);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
			
			break;
		case R.id.btn_send_msg:
			// Hands the "item" object to the message screen as a JSON string in the "data" extra.
			if(mUserInfo!=null && mUserInfo.length()>0){
				intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("data", (mUserInfo.optJSONObject("item")).toString());
				startActivity(intent);
			}
			break;
		case R.id.photo_album_layout:
			// Works even before the profile loads, since it only forwards the intent "id" as
			// friendId, with deletion turned off.
			intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("friendId", getIntent().getStringExtra("id"));
			intent.putExtra("isDeleteOp", false);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isCache) {
		super.taskFinished(taskType, result, isCache);

		this.removeDialogCustom();
		// Runs before the null return so that a failed apply still clears the flags, and a later
		// follow result is not taken for an add or a delete.
		if ((result == null || result instanceof Error) && taskType == TaskType.TaskOrMethod_UserApply) {
			mIsAddFriend = false;
			mIsDeleteFriend = false;
		}
		if (result == null) {
			return;
		}
		
		if (result instanceof Error) {
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch(taskType) {
		case TaskOrMethod_UserGetUser:
			if (result instanceof JSONObject) {
				mUserInfo = (JSONObject) result;
				
				initView();

				if(mUserInfo!=null && mUserInfo.has("item")){//获取相片墙
					// The else below belongs to the outer has("item") check, so a profile with
					// imagesVisible false leaves group_album as the layout set it and requests no
					// photos.
					if( mUserInfo.optJSONObject("item").has("imagesVisible") && mUserInfo.optJSONObject("item").optBoolean("imagesVisible")){
						findViewById(R.id.group_album).setVisibility(View.VISIBLE);
						
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("otherId", getIntent().getStringExtra("id"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetPhoto, params, this);
					}
				}else{
					removeDialogCustom();
					
					findViewById(R.id.group_album).setVisibility(View.GONE);
				}
			}
			break;
			
		case TaskOrMethod_UserGetPhoto:
			if (result instanceof JSONObject) {
				JSONObject resultJo = (JSONObject) result;
				
				JSONArray jData=resultJo.optJSONArray("items");
				if(jData!=null && jData.length()>0){
					// Keeps only the first four entries. For example, 7 items store indices 0 to 3
					// and the loop passes over the rest. An empty or missing list leaves mAlbumArr
					// as it was.
					mAlbumArr = new JSONArray();
					
					for(int i=0;i<jData.length();i++){
						if(i<4){
							mAlbumArr.put(jData.optJSONObject(i));
						}
					}
				}
				// The adapter is still null if initView returned early, so this check skips the
				// refresh.
				if(mAlbumAdapter!=null){
					mAlbumAdapter.notifyDataSetChanged();
				}
			}
			break;
			
		case TaskOrMethod_UserApply:
			// If the profile says needApproval, the request is pending and the buttons stay as
			// they are; otherwise the buttons switch to the friend set (message and delete) right
			// away.
			if(mIsAddFriend){
				mIsAddFriend = false;
				
				JSONObject item = (mUserInfo!=null && mUserInfo.has("item")) ? mUserInfo.optJSONObject("item") : null;
				if (item != null && item.has("needApproval") && item.optBoolean("needApproval", false)){
					Toast.makeText(this, getResources().getString(R.string.verification_friends_doing), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getString(R.string.verification_friends_success), Toast.LENGTH_SHORT).show();
					
					findViewById(R.id.btn_add_friend).setVisibility(View.GONE);
					findViewById(R.id.btn_send_msg).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_delete_friend).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_atten_friend).setVisibility(View.GONE);
				}
			}else if(mIsDeleteFriend){
				mIsDeleteFriend = false;
				// Clearing mUserInfo makes every button except the album one ignore taps. Event 31
				// is then broadcast through EventManager before the page closes.
				mUserInfo = null;
				Toast.makeText(this, getResources().getString(R.string.personal_page_delete_friend_success), Toast.LENGTH_SHORT).show();
				
				EventManager.getInstance().sendMessage(31, 1);
				finish();
			}else{
				// Any UserApply result without a flag, such as a follow toggle, reloads the
				// profile so initView redraws the follow state.
				loadUserData(getIntent().getStringExtra("id"));
			}
			break;
		default:
			break;
		}
	}

}
