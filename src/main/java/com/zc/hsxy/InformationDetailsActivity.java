/*
 * Shows one information item and its comments. onCreate requests the item by the intent's "id".
 * taskFinished stores the returned "item" in mHeaderObj and calls initListView, which builds the
 * header (title, date, comment count, HTML body, image gallery), the comment adapter and the
 * footer, then requests the first page of comments unless commenting is turned off. Sending,
 * deleting, favoriting and share reporting also go through DataLoader, and their results return to
 * taskFinished. That method updates mCommentArr and the local "discussionNum" and refreshes the
 * list. The reply target lives in mCommentReplyUserId and mCommentReplyId until the input is reset
 * or a send finishes.
 */
package com.zc.hsxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.ConsumeTextView;
import com.priledor.CustomWebView;
import com.priledor.PullToRefreshListView;
import com.priledor.TouchableSpan;
import com.priledor.emoji.EmojiUtils;
import com.priledor.photoview.PhotoViewer;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.model.UMShareHandler;
import com.model.UmengStatHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnShareSuccessCallback lets the share builder report a finished share back through
 * onSuccessCallback.
 */
public class InformationDetailsActivity extends BaseActivity implements UMShareHandler.OnShareSuccessCallback{
	private PullToRefreshListView mListView;
	private ContentAdapter mListAdapter;
	private View mHeaderView;
	private CustomWebView mCustomWebView;
	/**
	 * This is never incremented here, so every comment request asks for page 1 with 20 rows.
	 */
	private int mPageNo = 1;
	/**
	 * Holds the "item" object from the information response and stays null until that task
	 * finishes. It is also edited locally: "discussionNum" changes on send, delete and handler
	 * messages, and "favoriteStatus" changes after a favorite succeeds.
	 */
	private JSONObject mHeaderObj;
	private PageGuide mPageGuide;
	private AutoGallery mAutoGallery;
	/**
	 * Shared by the gallery adapter and the PhotoViewer, so both index the same images.
	 */
	private JSONArray mImagesPathArr; 
	private CommentSpecialView mCommentSpecialView;
	/**
	 * While this and mCommentReplyId are non-null, onSendClick posts a reply to that comment; when
	 * both are null it posts a top-level comment on the item.
	 */
	private String mCommentReplyUserId = null;//评论者，被评论者都是一个
	private String mCommentReplyId = null;//评论那条贴子的id,单条评论id
	private String mimeType = "text/html"; 
	private String encoding = "UTF-8"; 
	/**
	 * Set when the user confirms deleting their own comment, and read when the delete result
	 * arrives.
	 */
	private String mCommentDeleteId = null;
	/**
	 * The full list from the server, though the adapter shows at most its first three entries.
	 */
	private JSONArray mCommentArr;
	private CommentFooterView mFooterView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records a visit statistic keyed by the item id passed in the intent.
		UmengStatHandler.getInstance().statEventVisit(this, "Information_", getIntent().getStringExtra("id"));
		setContentView(R.layout.activity_post_information_details);
		
		setTitleText(R.string.postdetails_title);
		mMainLayout.findViewById(R.id.ico_share).setVisibility(View.VISIBLE);
		
		// The handler is kept in mHandler so onDestroy can unregister the same instance from
		// NewPhaseMessageManager.
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] array = (Object[]) msg.obj;
				// Messages without a payload array are ignored, because every branch reads
				// array[0].
				if(array == null || array.length == 0)return;
				
				// Message 2 carries the new comment count at index 0. It updates the header label
				// now and sets the flag so onResume reloads the comment list once.
				if(msg.what == 2){
					mIsNeedRefreshComment = true;
					int discussionNum = (Integer) array[0];
					if (mHeaderObj != null) {
						try{
							mHeaderObj.put("discussionNum", discussionNum);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					setCommentNum();
				}

			}
			
		});
		
		// Dialog 1001 stays up until a later taskFinished branch removes it. For the item request,
		// that happens only after the comment request finishes or commenting turns out to be
		// disabled.
		showDialogCustom(1001);
		final HashMap<String, Object> kv = new HashMap<String, Object>();
		kv.put("informationId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation,
				kv, InformationDetailsActivity.this);
	}
	
	/**
	 * Needs mListView already assigned, since the header is added to it. initListView guarantees
	 * this by calling it right after the lookup.
	 */
	private void initHeaderView(){
		mHeaderView = View.inflate(this, R.layout.listcell_informationdetails_header, null);
		mListView.addHeaderView(mHeaderView);
		
		// Tapping the header cancels any pending reply: the input is reset and the reply target
		// cleared.
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);
					mCommentReplyUserId = null;
					mCommentReplyId = null;
				}
			}
		});
		
		// If the item request returned no "item", the header stays empty but the comment bar below
		// is still wired up.
		if(mHeaderObj != null){
			
			((TextView)mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
			((TextView)mHeaderView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTime(this, mHeaderObj.optLong("createDate")));
			
			setCommentNum();

			mCustomWebView = (CustomWebView) mHeaderView.findViewById(R.id.webview);
			mCustomWebView.setVisibility(View.VISIBLE);
			// The body is the "content" field when present, otherwise "intro".
			mCustomWebView.loadUrlHtml(this, mHeaderObj.optString(mHeaderObj.has("content")?"content":"intro"));
			
			//images
			if(mHeaderObj.has("images")){
				mImagesPathArr = mHeaderObj.optJSONArray("images");
				
				mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
				// One indicator dot per image, each 7dp wide and tall.
				mPageGuide.setParams(mImagesPathArr.length(), Utils.dipToPixels(this, 7), Utils.dipToPixels(this, 7));
				
				mAutoGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
				mAutoGallery.setAdapter(new ContentAdapter() {

					@Override
					public int getCount() {
						// Returns 0 when there are no images, so the gallery shows nothing.
						if (mImagesPathArr != null && mImagesPathArr.length() > 0) {
							return mImagesPathArr.length();
						}
						return 0;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						if(convertView == null){
							convertView = View.inflate(InformationDetailsActivity.this, R.layout.listcell_myschoolyard_headercell, null);
							// Layout params are set only when a cell is first inflated; recycled
							// cells keep full width and the scaled 350 height.
							convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realHeight(InformationDetailsActivity.this, 350)));
						}
						
						convertView.findViewById(R.id.preview).setVisibility(View.GONE);
						final JSONObject obj = mImagesPathArr.optJSONObject(position);
						if(obj != null){
							ImageLoader.getInstance().displayImage(
									obj.optString("path"),
									(ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
						}
						return convertView;
					}

				});
				mAutoGallery
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Keeps the page indicator in step with the gallery's selected
								// image.
								mPageGuide.setSelect(position);
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> parent) {}

						});
				mAutoGallery
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(final AdapterView<?> parent,
									final View view, final int position, long id) {
								// Closes the comment input before opening the full-screen viewer
								// at the tapped image.
								if (mCommentSpecialView != null) {
									mCommentSpecialView.resetCustomEditview(InformationDetailsActivity.this);
								}
								
								PhotoViewer viewer = new PhotoViewer(InformationDetailsActivity.this, position);
								viewer.setPathArr(mImagesPathArr);
								viewer.showPhotoViewer(view);
							}
						});
				mAutoGallery.setSelection(0);
			}
		}
		
		//评论部分
		mCommentSpecialView = (CommentSpecialView)findViewById(R.id.view_comment_special);
		
		// Comments are hidden only when "allowComment" is present and false; a missing key counts
		// as allowed.
		if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
			findViewById(R.id.group_comment_num).setVisibility(View.GONE);			
		} else {
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
			findViewById(R.id.group_comment_num).setVisibility(View.VISIBLE);	
		}
		
		// Tapping the placeholder bar focuses the real comment input.
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
				}
			}
		});
		
		mCommentSpecialView.setOnSendListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSendClick(v);
			}
		});
		
		// Resetting the input from inside the view also drops the reply target, so a later send
		// posts a top-level comment.
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			
			@Override
			public void onResetView() {
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
	}
	
	/**
	 * Click handler for a comment's body. obj is the commenter ("fromUser") and postId is the
	 * comment's own id. Tapping your own comment offers deletion; tapping someone else's sets up a
	 * reply.
	 */
	class OnListCommentClick implements View.OnClickListener{
		JSONObject obj;
		String postId;
		int position;
		
		public OnListCommentClick(JSONObject obj,String postId, int position){
			this.obj = obj;
			this.postId = postId;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(obj == null)return;
			String headerUserId = DataLoader.getInstance().getHeaderUsetId();
			// A missing or empty user id means not logged in; a non-cancelable dialog offers the
			// login screen.
			if(headerUserId == null || headerUserId.length() == 0){
				new AlertDialog.Builder(InformationDetailsActivity.this)
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.login_notify))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
						overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
				return;
			}
			
			if(obj.optString("id").equalsIgnoreCase(headerUserId)){
				// The comment's id is stored now and its row looked up when the delete task
				// finishes, as the list may have changed by then.
				mCommentDeleteId = postId;
				new AlertDialog.Builder(InformationDetailsActivity.this)
				.setMessage(R.string.comment_detele)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete result is handled in the TaskOrMethod_DiscussDeleteDiscussion
						// branch of taskFinished.
						showDialogCustom(1001);
						final HashMap<String, Object> kv = new HashMap<String, Object>();
						kv.put("discussionId", postId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion,
								kv, InformationDetailsActivity.this);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
				
				// The keyboard is hidden while the delete dialog is open.
				if (mCommentSpecialView != null) {
					mCommentSpecialView.hideKeyBoard(InformationDetailsActivity.this);
				}
				
				return;
			}
			
			// These fields are consumed by onSendClick and cleared when the send finishes or the
			// input is reset.
			mCommentReplyUserId = obj.optString("id");
			mCommentReplyId = postId;
			
			if (mCommentSpecialView != null) {
				mCommentSpecialView.requestFouce();
				// The hint names the user being replied to, and any typed text is cleared so the
				// reply starts empty.
				mCommentSpecialView.setEditViewHint(String.format(getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
				mCommentSpecialView.setEditViewText("");
			}
		}
		
	}
	
	/**
	 * Runs once, after the item loads. The order matters: the list view is looked up before
	 * initHeaderView adds its header, and the footer is added before comments are requested.
	 */
	private void initListView(){
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		initHeaderView();
		
		mListView.setAdapter(mListAdapter = new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so layout params are set only on first inflation.
				if(convertView == null){
					convertView = View.inflate(InformationDetailsActivity.this, R.layout.listcell_postdetails, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				
				final JSONObject obj = mCommentArr.optJSONObject(position);
				if(obj != null){
					String fromUserName = null;
					JSONObject fromUserObj = null;
					if(obj.has("fromUser")){
						fromUserObj = obj.optJSONObject("fromUser");
						fromUserName = fromUserObj.optString("nickName");
					}
					
					// A comment without "fromUser" returns the view unchanged, which on a recycled
					// row still shows the previous comment.
					if(fromUserObj == null)return convertView;
					
					JSONObject toUserObj = null;
					String toUserName = null;
					if(obj.has("toUser")){
						toUserObj = obj.optJSONObject("toUser");
						toUserName = toUserObj.optString("nickName");
					}
					
					SpannableString spanString;
					// With a "toUser", the text uses the from, to and content format; otherwise
					// only from and content. Each name gets a TouchableSpan carrying that user's
					// id. The search for the second name starts at the first name's length, so
					// with equal names, such as "Ann" and "Ann", it can find the later occurrence
					// rather than the first.
					if(toUserObj != null){
						String text = String.format(getResources().getString(R.string.comment_reply_more), fromUserName, toUserName, obj.optString("content"));
						spanString = new SpannableString(EmojiUtils.getEmojiCharSequence(text));
						TouchableSpan ts = new TouchableSpan(InformationDetailsActivity.this, Color.argb(0xff, 0x52, 0x6b, 0x92), Color.argb(0xff, 0x52, 0x6b, 0x92), Color.argb(90, 0, 0, 0));
						ts.setPressString(fromUserName);
						ts.setPressUserId(fromUserObj.optString("id"));
						spanString.setSpan(ts,text.toString().indexOf(fromUserName),fromUserName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ts = new TouchableSpan(InformationDetailsActivity.this, Color.argb(0xff, 0x52, 0x6b, 0x92),Color.argb(0xff, 0x52, 0x6b, 0x92), Color.argb(90, 0, 0, 0));
						ts.setPressString(toUserName);
						ts.setPressUserId(toUserObj.optString("id"));
						spanString.setSpan(ts,text.toString().indexOf(toUserName, fromUserName.length()),text.toString().indexOf(toUserName, fromUserName.length())+toUserName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
					}else{
						String text = String.format(getResources().getString(R.string.comment_reply), fromUserName, obj.optString("content"));
						spanString = new SpannableString(EmojiUtils.getEmojiCharSequence(text));
						
						TouchableSpan ts = new TouchableSpan(InformationDetailsActivity.this, Color.argb(0xff, 0x52, 0x6b, 0x92), Color.argb(0xff, 0x52, 0x6b, 0x92), Color.argb(90, 0, 0, 0));
						ts.setPressString(fromUserName);
						ts.setPressUserId(fromUserObj.optString("id"));
						spanString.setSpan(ts,text.toString().indexOf(fromUserName),fromUserName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					((ConsumeTextView)convertView.findViewById(R.id.textview_title)).setText(spanString,TextView.BufferType.SPANNABLE); 
					((ConsumeTextView)convertView.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
					((TextView)convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(InformationDetailsActivity.this, obj.optLong("createDate")));
					
					ImageLoader.getInstance().displayImage(
							fromUserObj.optString("headImage"),
							(ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
					
					// Tapping the avatar requires login. It opens MyAccountActivity when the
					// commenter is the current user, otherwise PersonPageActivity with the
					// commenter's id.
					convertView.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!DataLoader.getInstance().isLogin()){
								Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
								
								startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
								overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
								
								return;
							}
							
							String userId = null;
							// If "fromUser" is missing, optJSONObject yields null and the call
							// throws. The catch leaves userId null, and the tap does nothing.
							try {
								userId = obj.optJSONObject("fromUser").optString("id");
							}catch(Exception e){}
							
							if(userId == null)return;
							
							Intent intent;
							if(userId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId()))
								intent = new Intent(InformationDetailsActivity.this, MyAccountActivity.class);
							else{
								intent = new Intent(InformationDetailsActivity.this, PersonPageActivity.class);
								intent.putExtra("id", userId);
							}
							startActivity(intent);
						}
					});
					
					// The body's click handler gets the commenter object and the comment id, which
					// drive the reply or delete choice.
					convertView.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromUserObj, obj.optString("id"), position));
				}
				
				return convertView;
			}
			
			@Override
			public int getCount() {
				// Caps visible rows at three; with 5 comments, 3 rows show and setFooterViewStatu
				// makes the footer visible.
				if(mCommentArr != null && mCommentArr.length() > 0){
					if(mCommentArr.length() > 3)return 3;
					else return mCommentArr.length();
				}
				return 0;
			}
		});
		mListView.setRemoreable(false);

		addFooterView();
		
		// With commenting off no request is made, so the loading dialog from onCreate must be
		// closed here.
		if (mHeaderObj != null && mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment")) {
			removeDialogCustom();
		} else {
			final HashMap<String, Object> kv = new HashMap<String, Object>();
			// The resource type comes from the intent extra "resouceType", defaulting to 4, and is
			// sent as an int here.
			kv.put("resourceType", getIntent().getIntExtra("resouceType", 4));
			kv.put("resourceId", getIntent().getStringExtra("id"));
			kv.put("pageNo", mPageNo);
			kv.put("pageSize", "20");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions,
											kv, InformationDetailsActivity.this);	
		}
	}
	
	/**
	 * Does nothing until the item has loaded. Favorite and send-to-friend both require a non-empty
	 * user id and otherwise open the login screen.
	 */
	public void onShareClick(View v){
		if (mHeaderObj == null)return;

		new UMShareBuilder(this)
				.customSharePlatform(mHeaderObj, 2, 1, this)
				.setOnFavoriteClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String headerUserId = DataLoader.getInstance().getHeaderUsetId();
						if (headerUserId == null || headerUserId.length() == 0) {
							Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
							
							startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
							overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

							return ;
						}
						
						// A "favoriteStatus" of "0" means already favorited; the FavoriteApply
						// branch of taskFinished sets this value after success.
						if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
							Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.favorite_already), Toast.LENGTH_SHORT).show();
							return;
						}
						
						showDialogCustom(1001);
						final HashMap<String, Object> kv = new HashMap<String, Object>();
						// Unlike the comment requests, the resource type is sent as a string here.
						kv.put("resourceType", getIntent().getIntExtra("resouceType", 4) + "");
						kv.put("resourceIds", mHeaderObj.optString("id"));
						kv.put("statuses", "0");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, kv, InformationDetailsActivity.this);						
					}
				})
				.setOnFriendClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String headerUserId = DataLoader.getInstance().getHeaderUsetId();
						if (headerUserId == null || headerUserId.length() == 0) {
							Toast.makeText(InformationDetailsActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
							
							startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
							overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

							return ;
						}
						
						// Opens the contact picker with the item's name, type and id so the item
						// can be sent to a contact.
						InformationDetailsActivity.this.startActivity(new Intent(InformationDetailsActivity.this,ContactListActivity.class)
								.putExtra("title", mHeaderObj.optString("name"))
								.putExtra("resourceType",getIntent().getIntExtra("resouceType", 4)+"")
								.putExtra("resourceId", mHeaderObj.optString("id")));
						
					}
				});
	}
	
	/**
	 * Checks in order: login, network, then length. Text over 300 characters is rejected (301
	 * fails, 300 passes) before any request is made.
	 */
	public void onSendClick(View v){
		if(!DataLoader.getInstance().isLogin()){
			new AlertDialog.Builder(InformationDetailsActivity.this)
			.setCancelable(false)
			.setMessage(getResources().getString(R.string.login_notify))
			.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(InformationDetailsActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();
			return;
		}
		
		if(!Utils.isInternetAvaiable(this)){
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String content = mCommentSpecialView.getEditView().getText().toString();
		if(content.length() > 300){
			Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialogCustom(1001);
		final HashMap<String, Object> kv = new HashMap<String, Object>();
		
		// A reply is posted against the comment id with resourceType "6" and the target user's id.
		// A top-level comment uses the item's own type and id.
		if (mCommentReplyUserId != null) {
			kv.put("toUserId", mCommentReplyUserId);
			kv.put("resourceType", "6");
			kv.put("resourceId", mCommentReplyId);
		}else{
			kv.put("resourceType", getIntent().getIntExtra("resouceType", 4));
			kv.put("resourceId", getIntent().getStringExtra("id"));
		}
		// Emoji are converted before sending, and replaceEmoji is applied to results when they
		// come back.
		kv.put("content", EmojiUtils.convertToUnicode(content));

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion,
										kv, InformationDetailsActivity.this);
	}

	/**
	 * Reports a completed share as operation 5 for this item. Its result reaches taskFinished and
	 * falls into the default branch.
	 */
	@Override
	public void onSuccessCallback() {
		HashMap<String, Object> kv = new HashMap<String, Object>();
		kv.put("operation", 5);
		kv.put("resourceType", getIntent().getIntExtra("resouceType", 4));
		kv.put("resourceId", mHeaderObj.optString("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserShare,
				kv, this);
	}
	
	// 添加footer view 
	private void addFooterView() {
		if (mFooterView == null) {
			mFooterView = new CommentFooterView(this);
			Utils.setViewStatus(mFooterView, View.GONE);
			if(mListView != null)
			mListView.addFooterView(mFooterView, null, false);
		}
		
		mFooterView.setData(mHeaderObj, 4);
	}
	
	/**
	 * The footer appears only when there are more than three comments, matching the adapter's
	 * three-row cap.
	 */
	private void setFooterViewStatu() {
		if (mFooterView == null) {
			return;
		}
		if (mCommentArr != null && mCommentArr.length() > 3) {
			Utils.setViewStatus(mFooterView, View.VISIBLE);
		} else {
			Utils.setViewStatus(mFooterView, View.GONE);
		}
	}
	
	/**
	 * Shows "discussionNum", defaulting to 0. Any exception, for example before the header exists
	 * or with a null mHeaderObj, is caught and logged.
	 */
	private void setCommentNum() {
		try {
			((TextView)mHeaderView.findViewById(R.id.tv_comment_num)).setText(String.format(getResources().getString(R.string.unlinkage_info_comment_title), "" + mHeaderObj.optInt("discussionNum", 0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tapping the overlay closes and resets the comment input.
	 */
	public void onNavBuffleClick(View v){
		if (mCommentSpecialView != null) {
			mCommentSpecialView.resetCustomEditview(this);
		}
	}
	
	/**
	 * When the keyboard shows, the comment view and overlay appear. When it hides, they stay
	 * visible only if the emoji panel is open; otherwise the input is reset and both are hidden.
	 */
	@Override
	protected void onGlobalChange(boolean inShowKey) {
		super.onGlobalChange(inShowKey);
		
		if (inShowKey) {
			if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE) {
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else {
			if (mCommentSpecialView != null && mCommentSpecialView.isEmojiShow()) {
				if (mCommentSpecialView.getVisibility() == View.GONE) {
					mCommentSpecialView.setVisibility(View.VISIBLE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);	
				}
			} else {
				if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() == View.VISIBLE) {
					try {
						mCommentSpecialView.resetCustomEditview(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mCommentSpecialView.setVisibility(View.GONE);	
					findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);	
				}
			}
		}
	}
	
	/**
	 * The web view is hidden, detached, emptied and destroyed. The handler is unregistered from
	 * NewPhaseMessageManager so it no longer receives messages, and the share API is released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mCustomWebView != null){
			mCustomWebView.setVisibility(View.GONE);
			if(mMainLayout != null)
				mMainLayout.removeView(mCustomWebView);
			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
		UMShareAPI.get( this ).release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mCustomWebView != null)
			mCustomWebView.onCusResume();
		
		// The flag is cleared before reloading, so one handler message triggers exactly one
		// reload.
		if (mIsNeedRefreshComment) {
			mIsNeedRefreshComment = false;
			showDialogCustom(1001);
			final HashMap<String, Object> kv = new HashMap<String, Object>();
			kv.put("resourceType", getIntent().getIntExtra("resouceType", 4));
			kv.put("resourceId", getIntent().getStringExtra("id"));
			kv.put("pageNo", mPageNo);
			kv.put("pageSize", "20");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions,
											kv, InformationDetailsActivity.this);	
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mCustomWebView != null)
			mCustomWebView.onCusPause(this);
	}
	
	/**
	 * Every DataLoader request from this activity reports here. A null result or an Error closes
	 * the dialog; an Error also shows its message.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result,
			boolean isCacheData) {
		super.taskFinished(taskType, result, isCacheData);
		
		if(mListView != null)
			mListView.complete();
		
		if(result == null){
			removeDialogCustom();
			return;
		}
		if(result instanceof Error){
			removeDialogCustom();
			try{
				Toast.makeText(InformationDetailsActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			}catch(Exception e){}
			return;
		}
				
		switch (taskType) {
		// The list is built even when the response lacks "item", leaving mHeaderObj null.
		case TaskOrMethod_InformationGetInformation:
			if(result instanceof JSONObject){
				JSONObject jo = (JSONObject) result;
				if(jo.has("item"))
					mHeaderObj = jo.optJSONObject("item");
			}
			initListView();
			break;
		case TaskOrMethod_DiscussListDiscussions:
			removeDialogCustom();
			
			if(result instanceof JSONObject){
				JSONObject jo = (JSONObject) result;
				if(jo.has("items")){
					mCommentArr = jo.optJSONArray("items");
					// Emoji in the received comments are converted for display.
					EmojiUtils.replaceEmoji(mCommentArr);
					
				}
			}
			
			setFooterViewStatu();
			
			if(mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			// The reply target is cleared once a send result arrives, even if the response carries
			// no new comment.
			mCommentReplyUserId = null;
			mCommentReplyId = null;
			removeDialogCustom();
			if(result instanceof JSONObject){
				JSONObject jo = (JSONObject) result;
				if(jo.has("item")){
					JSONObject addObj = jo.optJSONObject("item");
					EmojiUtils.replaceEmoji(addObj);
					
					// The new comment is merged in through insertStacktop, and the local count
					// goes up by one, e.g. 3 to 4.
					mCommentArr = DataLoader.getInstance().insertStacktop(mCommentArr, addObj);
					
					try{
						mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) + 1);
					}catch(Exception e){
						e.printStackTrace();
					}
					setCommentNum();
				}
			}
			
			if (mCommentSpecialView != null) {
				mCommentSpecialView.resetCustomEditview(this);
			}
			setFooterViewStatu();
			
			if(mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:
			removeDialogCustom();
			// On delete, the stored comment's row is removed and the count decremented only when
			// comments are present. An empty array just refreshes the footer and the list.
			if(mCommentArr != null && mCommentArr.length() > 0){
				// A linear search by the id saved when the user confirmed deletion; only the first
				// matching row is removed.
				for(int i = 0; i < mCommentArr.length(); i++){
					JSONObject row = mCommentArr.optJSONObject(i);
					if(row != null && row.optString("id").equals(mCommentDeleteId)){
						Utils.removeIndex(mCommentArr, i);
						break;
					}
				}

				try{
					mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) - 1);
				}catch(Exception e){
					e.printStackTrace();
				}
				setCommentNum();
			}
			setFooterViewStatu();
			
			if(mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
			break;
		// Marks the item as favorited locally so a second favorite tap only shows the "already"
		// toast.
		case TaskOrMethod_FavoriteApply:
			if (mHeaderObj != null) {
				try{
					mHeaderObj.put("favoriteStatus", "0");
				}catch(Exception e){}
			}
			
			removeDialogCustom();
			Toast.makeText(InformationDetailsActivity.this,getResources().getString(R.string.umeng_favorite_success), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Forwards activity results to UMShareAPI so it can finish its share flows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data );
	}
}
