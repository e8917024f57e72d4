/*
 * Activity that lists the comments on one resource, named by the intent extras "id" and
 * "resouceType", and lets the user post, reply to and delete comments. Pull-to-refresh and
 * load-more both send TaskOrMethod_DiscussListDiscussions through DataLoader. taskFinished
 * receives the results of the list, send and delete tasks, updates mCommentList, and refreshes the
 * adapter. Tapping a row either offers to delete it, when the row's author is the current user, or
 * sets the reply target that onSendClick reads. The comment count lives in the "discussionNum"
 * intent extra and is kept in step with the title and with NewPhaseMessageManager.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.CommentSpecialView;
import com.priledor.ConsumeTextView;
import com.priledor.PullToRefreshListView;
import com.priledor.TouchableSpan;
import com.priledor.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {
	PullToRefreshListView mListView;
	ContentAdapter mListAdapter;
	CommentSpecialView mCommentSpecialView;
	
	/**
	 * Rows behind the adapter; null until the first list result arrives.
	 */
	JSONArray mCommentList;
	/**
	 * Set when the user taps someone else's comment. While mCommentReplyUserId is non-null,
	 * onSendClick posts a reply to that comment instead of a top-level comment. Both fields are
	 * cleared on view reset and after a send result.
	 */
	String mCommentReplyUserId = null;
	String mCommentReplyId = null;
	/**
	 * Last page merged into the list. It only advances when a load-more result arrives, so a
	 * load-more request that fails does not skip a page.
	 */
	int mPageNo = 1;
	/**
	 * Id of the comment chosen when the delete dialog opens. Its row is looked up when the delete
	 * task finishes.
	 */
	String mCommentDeleteId = null;
	/**
	 * Tells taskFinished whether to append the next list result (true) or replace the list
	 * (false).
	 */
	boolean mIsReadMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_commentlist);
		// The title shows the "discussionNum" extra, or 0 when the extra is missing.
		setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), getIntent().getIntExtra("discussionNum", 0)+""));
		initCommentView();
		initListview();
	}
	
	private void initCommentView(){
		// The comment entry bar stays hidden unless the "allowComment" extra is true.
		this.mCommentSpecialView = (CommentSpecialView)this.findViewById(R.id.view_comment_special);
		//在此判断是否允许评论
		if(getIntent().getBooleanExtra("allowComment", false)){
			this.findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		}else{
			this.findViewById(R.id.group_comment_default).setVisibility(View.GONE);
		}
		// Clearing the reply target makes the next send a top-level comment on the resource.
		this.mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			public void onResetView() {
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
		this.findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCommentSpecialView != null){
					mCommentSpecialView.requestFouce();
				}
			}
		});
	}
	
	private void initListview(){
		this.mListView = (PullToRefreshListView)this.findViewById(R.id.pullto_listview);
		this.mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				if (mCommentList == null || mCommentList.length() <= 0) {
					return 0;
				} else {
					return mCommentList.length();
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View customView = convertView;
				// A recycled convertView is reused; a new row is inflated only when none is given.
				if (customView == null) {
					customView = View.inflate(CommentListActivity.this,
							R.layout.listcell_postdetails, null);
					customView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				}
				JSONObject commentObj = mCommentList
						.optJSONObject(position);
				if (commentObj != null) {
					JSONObject fromUser = null;
					String fromNickName = null;
					if (commentObj.has("fromUser")) {
						fromUser = commentObj.optJSONObject("fromUser");
						fromNickName = fromUser.optString("nickName");
					}
					// A row without a fromUser object is returned without binding any data.
					if (fromUser == null) {
						return customView;
					}
					
					JSONObject toUser = null;
					String toNickName = null;
					if (commentObj.has("toUser")) {
						toUser = commentObj.optJSONObject("toUser");
						toNickName = toUser.optString("nickName");
					}
					SpannableString sp;
					String fromString;
					// A reply row formats both nicknames and makes each one tappable, while a
					// plain comment formats only the author. The second span searches from
					// fromNickName.length(), so equal names still land on the second occurrence.
					// For example, if both names are "Ann" and the text starts with the first one,
					// indexOf("Ann", 3) skips it.
					if(toUser != null){
						fromString = String.format(getResources().getString(R.string.comment_reply_more), fromNickName, toNickName, commentObj.optString("content"));
						sp = new SpannableString(EmojiUtils.getEmojiCharSequence(fromString));
						TouchableSpan clickableSpan1 = new TouchableSpan(CommentListActivity.this,Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(90,0,0,0));
						clickableSpan1.setPressString(fromNickName);
						clickableSpan1.setPressUserId(fromUser.optString("id"));
						sp.setSpan(clickableSpan1, fromString.toString().indexOf(fromNickName), fromNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						TouchableSpan clickableSpan2 = new TouchableSpan(CommentListActivity.this,Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(90,0,0,0));
						clickableSpan2.setPressString(toNickName);
						clickableSpan2.setPressUserId(toUser.optString("id"));
						sp.setSpan(clickableSpan2, fromString.toString().indexOf(toNickName, fromNickName.length()), fromString.toString().indexOf(toNickName, fromNickName.length())+toNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						fromString = String.format(getResources().getString(R.string.comment_reply), fromNickName, commentObj.optString("content"));
						sp = new SpannableString(EmojiUtils.getEmojiCharSequence(fromString));
						TouchableSpan clickableSpan1 = new TouchableSpan(CommentListActivity.this,Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(0xFF, 0x52, 0x6B, 0x92),
				    			Color.argb(90,0,0,0));
						clickableSpan1.setPressString(fromNickName);
						clickableSpan1.setPressUserId(fromUser.optString("id"));
						sp.setSpan(clickableSpan1, fromString.toString().indexOf(fromNickName), fromNickName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					((ConsumeTextView) customView
							.findViewById(R.id.textview_title)).setText(sp,
							TextView.BufferType.SPANNABLE);
					((ConsumeTextView) customView
							.findViewById(R.id.textview_title))
							.setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
					
					((TextView) customView.findViewById(R.id.textview_date))
							.setText(Utils.friendlyTime(
									CommentListActivity.this,
									commentObj.optLong("createDate")));
					
					ImageLoader.getInstance().displayImage(
							fromUser.optString("headImage"),
							((ImageView) customView.findViewById(R.id.imageview)),
							ImageLoaderConfigs.displayImageOptionsRound);
					
					// A final copy so the click listener can read this row's comment.
					final JSONObject obj = commentObj;
					customView.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Opening a profile requires login.
							if(!DataLoader.getInstance().isLogin()){
								UIHelper.presentLoginActivity(CommentListActivity.this);
								return;
							}
							String uid = null;
							try {
								uid = obj.optJSONObject("fromUser").optString("id");
							} catch (Exception e) {
								
							}
							if(uid == null){
								return;
							}
							
							Intent intent;
							// The user's own id (compared ignoring case) opens MyAccountActivity;
							// any other id opens PersonPageActivity with that id.
							if(uid.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())){
								intent = new Intent(CommentListActivity.this, MyAccountActivity.class);
							}else{
								intent = new Intent(CommentListActivity.this, PersonPageActivity.class);
								intent.putExtra("id", uid);
							}
							startActivity(intent);
						}
					});
					
					// Tapping the row body passes the author, the comment id and the position to
					// OnListCommentClick.
					customView.findViewById(R.id.group_content)
					.setOnClickListener(new CommentListActivity.OnListCommentClick(fromUser, commentObj.optString("id"), position));
				}
				return customView;
			}
		};
		this.mListView.setAdapter(this.mListAdapter);
		this.mListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						// A refresh goes back to page 1 in replace mode. resourceType defaults to
						// 4 when the "resouceType" extra is missing.
						mPageNo = 1;
						mIsReadMore = false;
						Map<String,Object> params = new HashMap<String, Object>();
						params.put("resourceType", getIntent().getIntExtra("resouceType", 4));
						params.put("resourceId", getIntent().getStringExtra("id"));
						params.put("pageNo", mPageNo);
						params.put("pageSize", "20");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, params, CommentListActivity.this);
					}
				});
		this.mListView
				.setRemoreable(false);
		this.mListView
				.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
					public void onRemore() {
						mIsReadMore = true;
						Map<String,Object> params = new HashMap<String, Object>();
						params.put("resourceType", getIntent().getIntExtra("resouceType", 4));
						params.put("resourceId", getIntent().getStringExtra("id"));
						// This asks for the next page without changing mPageNo, which taskFinished
						// advances only when the page arrives.
						params.put("pageNo", mPageNo + 1);
						params.put("pageSize", "20");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, params, CommentListActivity.this);
					}
				});
		// Begins a refresh when the screen opens.
		this.mListView.startRefresh();
	}
	
	/**
	 * 发表留言
	 * @param view
	 */
	public void onSendClick(View view){
		// A user who is not logged in gets a dialog offering login, and nothing is sent.
		if (!DataLoader.getInstance().isLogin()) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(
							getResources().getString(R.string.login_notify))
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									UIHelper.presentLoginActivity(CommentListActivity.this);
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel), null)
					.show();
			return;
		}
		if(!Utils.isInternetAvaiable(this)){
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String content = this.mCommentSpecialView.getEditView().getText().toString();
		// Text longer than 300 characters is rejected before any request; empty text is not
		// checked here.
		if(content.length() > 300){
			Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is removed again in taskFinished, whatever the result.
		this.showDialogCustom(1001);
		Map<String, Object> params = new HashMap<String, Object>();
		// A reply is posted with resourceType "6" against the tapped comment's id. A top-level
		// comment goes to the screen's resource, whose resourceType defaults to 9 here.
		if(this.mCommentReplyUserId != null){
			params.put("toUserId", this.mCommentReplyUserId);//留言的用户id
			params.put("resourceType", "6");
			params.put("resourceId", this.mCommentReplyId);
		}else{
			params.put("resourceType", getIntent().getIntExtra("resouceType", 9));
			params.put("resourceId", getIntent().getStringExtra("id"));
		}
		// Emoji in the text are converted with convertToUnicode before sending.
		params.put("content", EmojiUtils.convertToUnicode(content));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, params, CommentListActivity.this);
	}
	
	public void onNavBuffleClick(View view){
		if(this.mCommentSpecialView != null){
			// Resets the comment editor when the nav_buffle view is tapped.
			this.mCommentSpecialView.resetCustomEditview(this);
		}
	}
	
	@Override
	protected void onGlobalChange(boolean isOpen) {
		super.onGlobalChange(isOpen);
		// When isOpen is true, the editor and the nav_buffle view are shown. When it is false,
		// they stay visible only while the emoji panel is showing; otherwise the editor is reset
		// and both are hidden.
		if(isOpen){
			if(this.mCommentSpecialView != null && this.mCommentSpecialView.getVisibility() != View.VISIBLE){
				this.mCommentSpecialView.setVisibility(View.VISIBLE);
				this.findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		}else{
			if(this.mCommentSpecialView != null){
				if(this.mCommentSpecialView.isEmojiShow()){
					if(this.mCommentSpecialView.getVisibility() == View.GONE){
						this.mCommentSpecialView.setVisibility(View.VISIBLE);
						this.findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				}else{
					if(this.mCommentSpecialView.getVisibility() == View.VISIBLE){
						try {
							this.mCommentSpecialView.resetCustomEditview(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						this.mCommentSpecialView.setVisibility(View.GONE);
						this.findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean noMoreData) {
		super.taskFinished(taskType, result, noMoreData);
		if(this.mListView != null){
			// Every task result ends the list's refresh or load state, whatever its type.
			this.mListView.complete();
		}
		// A null, Exception, Error or String result removes the dialog and stops here. Apart from
		// null, its message is shown as a toast.
		if(result == null){
			this.removeDialogCustom();
			return;
		}
		if(result instanceof Exception){
			this.removeDialogCustom();
			Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(result instanceof Error){
			this.removeDialogCustom();
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(result instanceof String){
			this.removeDialogCustom();
			Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_DiscussListDiscussions:
			this.removeDialogCustom();
			if(result instanceof JSONObject){
				JSONObject discussionObj = (JSONObject) result;
				if(discussionObj.has("items")){
					JSONArray itemObjs = discussionObj.optJSONArray("items");
					// More than 5 items turns load-more on. For example, a full page of 20 enables
					// it, while 5 items disable it.
					if(itemObjs != null && itemObjs.length() > 5){
						this.mListView.setRemoreable(true);
					}else{
						this.mListView.setRemoreable(false);
					}
					EmojiUtils.replaceEmoji(itemObjs);
					// A load-more result is appended and counts as the next page; a refresh result
					// replaces the list.
					if(this.mIsReadMore){
						this.mIsReadMore = false;
						mPageNo++;
						this.mCommentList = DataLoader.getInstance().joinJSONArray(this.mCommentList, itemObjs);
					}else{
						this.mCommentList = itemObjs;
					}
				}else{
					// A result without "items" turns load-more off and leaves the current list as
					// it is.
					this.mListView.setRemoreable(false);
				}
			}else{
				this.mListView.setRemoreable(false);
			}
			if(this.mListAdapter != null){
				this.mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			// The reply target is cleared for any send result that gets this far.
			this.mCommentReplyUserId = null;
			this.mCommentReplyId = null;
			this.removeDialogCustom();
			if(result instanceof JSONObject){
				JSONObject discussionObj = (JSONObject) result;
				if(discussionObj.has("item")){
					JSONObject item = discussionObj.optJSONObject("item");
					EmojiUtils.replaceEmoji(item);
					// The new comment is put at the top of the list and the count goes up by one.
					this.mCommentList = DataLoader.getInstance().insertStacktop(this.mCommentList, item);
					// Sends the new count with code 2, shows it in the title, and writes it back
					// to the extra so later changes build on it. For example, 7 becomes 8
					// everywhere.
					NewPhaseMessageManager.getInstance().sendMessage(2, this.getIntent().getIntExtra("discussionNum", 0)+1);
					this.setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), (this.getIntent().getIntExtra("discussionNum", 0)+1)+""));
					this.getIntent().putExtra("discussionNum", this.getIntent().getIntExtra("discussionNum", 0)+1);
				}
			}
			if(this.mCommentSpecialView != null){
				this.mCommentSpecialView.resetCustomEditview(this);
			}
			if(this.mListAdapter != null){
				this.mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:
			this.removeDialogCustom();
			// The count goes down by one (8 becomes 7) once the list exists, whether or not a row
			// with that id was found.
			if(this.mCommentList != null){
				// Removes the row whose id matches the comment chosen when the dialog opened.
				for(int i = 0; i < this.mCommentList.length(); i++){
					JSONObject row = this.mCommentList.optJSONObject(i);
					if(row != null && row.optString("id").equals(this.mCommentDeleteId)){
						Utils.removeIndex(this.mCommentList, i);
						break;
					}
				}
				NewPhaseMessageManager.getInstance().sendMessage(2, this.getIntent().getIntExtra("discussionNum", 0)-1);
				this.setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), (this.getIntent().getIntExtra("discussionNum", 0)-1)+""));
				this.getIntent().putExtra("discussionNum", this.getIntent().getIntExtra("discussionNum", 0)-1);
			}
			if(this.mListAdapter != null){
				this.mListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 列表内容中的回复点击
	 */
	class OnListCommentClick implements View.OnClickListener {
		/**
		 * obj is the row author's user object, and postId is the comment's id.
		 */
		JSONObject obj;
		String postId;
		int position;
		public OnListCommentClick(JSONObject obj, String postId, int position) {
			this.obj = obj;
			this.postId = postId;
			this.position = position;
		}
		public void onClick(View view) {
			// obj is the row's fromUser, so a null author ignores the tap.
			if (this.obj == null){
				return;
			}
			String userId = DataLoader.getInstance()
					.getHeaderUsetId();
			// Login is checked here through the header user id being non-empty.
			if (userId == null || userId.length() == 0) {
				new AlertDialog.Builder(CommentListActivity.this)
						.setCancelable(false)
						.setMessage(
								getResources().getString(R.string.login_notify))
						.setPositiveButton(
								getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										UIHelper.presentLoginActivity(CommentListActivity.this);
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();
				return;
			}
			// Tapping your own comment offers to delete it. mCommentDeleteId is stored now so
			// taskFinished can find the row, and the request sends postId as "discussionId".
			if (this.obj.optString("id").equalsIgnoreCase(userId)) {
				mCommentDeleteId = this.postId;
				new AlertDialog.Builder(CommentListActivity.this)
						.setMessage(R.string.comment_detele)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										showDialogCustom(1001);
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("discussionId", OnListCommentClick.this.postId);
										DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion, params, CommentListActivity.this);
									}
								}).setNegativeButton(R.string.cancel, null).show();
						// The keyboard is hidden while the delete dialog is open.
						if(mCommentSpecialView != null){
							mCommentSpecialView.hideKeyBoard(CommentListActivity.this);
						}
			} else {
				// Tapping someone else's comment makes it the reply target. The input is focused,
				// its hint names the author, and any old text is cleared.
				CommentListActivity.this.mCommentReplyUserId = this.obj
						.optString("id");
				CommentListActivity.this.mCommentReplyId = this.postId;
				if(mCommentSpecialView != null){
					mCommentSpecialView.requestFouce();
					mCommentSpecialView.setEditViewHint(String.format(getResources().getString(R.string.custom_reply_user), this.obj
						.optString("nickName")));
					mCommentSpecialView.setEditViewText("");
				}
			}
		}
	}
}
