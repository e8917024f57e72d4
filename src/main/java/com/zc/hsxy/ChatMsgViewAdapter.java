/*
 * Renders a JSON array of chat messages as list rows, using a right-side layout when a message's
 * fromUser id equals the id given at construction and a left-side layout otherwise. setData
 * supplies the array, and setMsgType (default 0) chooses how other senders' avatars are drawn.
 * getView reuses rows through a ViewHolder stored in the view tag. It shows a timestamp based on
 * the previous message's createDate and displays either emoji text or an image. It also wires
 * avatar and content clicks to a profile screen or a full-size photo viewer.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.emoji.EmojiTextView;
import com.priledor.photoview.PhotoViewer;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天消息列表的适配器
 */
@SuppressLint("SimpleDateFormat")
public class ChatMsgViewAdapter extends BaseAdapter {

	// 获得界面上下文
	private Context mContext;

	/**
	 * Each element is a message object read for fromUser, createDate, type and content; null makes
	 * getCount report an empty list.
	 */
	private JSONArray mChatData;

	// 消息的用户Id
	private String mFromId;

	// 头像url
	private String mHeaderUrl;

	/**
	 * ITEM_RIGHT and ITEM_LEFT double as view type indices, so they must stay within 0 to
	 * getViewTypeCount() - 1 for the list's view recycling.
	 */
	public final int ITEM_RIGHT = 0;

	public final int ITEM_LEFT = 1;

	/**
	 * Only affects left rows: 13 and 14 set a fixed background icon, 0 loads the sender's
	 * thumbImage, and any other value leaves the avatar as it was.
	 */
	private int mMsgType;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat HMFormat = new SimpleDateFormat("HH:mm");

	/**
	 * fromId must be non-null, because getItemViewType and isMine call equals on it.
	 */
	public ChatMsgViewAdapter(Context context, String fromId, String headerUrl) {
		this.mContext = context;
		this.mFromId = fromId;
		this.mHeaderUrl = headerUrl;
	}

	public void setData(JSONArray data) {
		this.mChatData = data;
	}

	public void setMsgType(int msgType) {
		this.mMsgType = msgType;
	}

	@Override
	public int getCount() {
		return (this.mChatData == null) ? 0 : this.mChatData.length();
	}

	@Override
	public Object getItem(int position) {
		return this.mChatData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type per side, so a recycled convertView is only handed back to a row of the same
		// side.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with mFromId "42", a message whose fromUser has id "42" gives ITEM_RIGHT,
		// while a message without fromUser gives ITEM_LEFT.
		JSONObject entity = this.mChatData.optJSONObject(position);
		JSONObject fromUserObj = entity.optJSONObject("fromUser");
		boolean isRight = fromUserObj != null
				&& this.mFromId.equals(fromUserObj.optString("id"));
		return isRight ? ITEM_RIGHT : ITEM_LEFT;
	}

	/**
	 * Applies the same sender test as getItemViewType, so callers can classify a message object
	 * directly.
	 */
	public boolean isMine(JSONObject entity) {
		JSONObject fromUserObj = entity.optJSONObject("fromUser");
		return fromUserObj != null
				&& this.mFromId.equals(fromUserObj.optString("id"));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (this.mChatData == null || this.mChatData.length() <= 0) {
			return view;
		}

		final JSONObject entity = this.mChatData.optJSONObject(position);

		// 0 自己的消息，右
		// 1 别人的消息，左

		final int cellType = getItemViewType(position);

		// 保存消息的状态
		final ViewHolder holder;
		// Inflating only when nothing is recycled is enough, because recycled views already carry
		// the layout for this row's cellType.
		if (view == null) {
			if (cellType == ITEM_RIGHT) {
				view = View
						.inflate(mContext, R.layout.chatting_item_msg_text_right, null);
			} else {
				view = View
						.inflate(mContext, R.layout.chatting_item_msg_text_left, null);
			}
			holder = new ViewHolder();

			holder.userHead = (ImageView) view.findViewById(R.id.iv_userhead);
			holder.msgTime = (TextView) view.findViewById(R.id.tv_sendtime);
			holder.msgContent = (EmojiTextView) view.findViewById(R.id.tv_chatcontent);
			holder.photoview = (ImageView) view.findViewById(R.id.chat_img);
			// 设置保存的tag
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		//显示消息的发送时间
		//如果是第一条消息，显示时间，
		//否则根据与前一条消息的发送时间判断是否显示消息时间
		long interval = entity.optLong("createDate");
		// The first row always shows its time. Later rows show it only when Utils.isShowTimeDay
		// accepts the gap to the previous message. Both branches set visibility because the holder
		// may come from another row.
		if (position == 0) {
			holder.msgTime.setText(Utils.getAlmostTimeDay(this.mContext,
					entity.optLong("createDate")));
			holder.msgTime.setVisibility(View.VISIBLE);
		} else {
			long lastInterval = this.mChatData.optJSONObject(position - 1)
					.optLong("createDate");
			if (Utils.isShowTimeDay(interval, lastInterval)) {
				holder.msgTime.setText(Utils.getAlmostTimeDay(this.mContext,
						interval));
				holder.msgTime.setVisibility(View.VISIBLE);
			} else {
				holder.msgTime.setVisibility(View.GONE);
			}
		}

		//如果是图片
		if(entity.optString("type").equalsIgnoreCase("2")){
			// Both visibilities are set every time, since a reused row may previously have shown
			// text instead of an image.
			holder.msgContent.setVisibility(View.GONE);
			holder.photoview.setVisibility(View.VISIBLE);
			
			// Content starting with http goes through ImageLoader; anything else is decoded as
			// Base64 image data in place.
			if(entity.optString("content").startsWith("http") || entity.optString("content").startsWith("https")){
				ImageLoader.getInstance().displayImage(entity.optString("content"), holder.photoview, ImageLoaderConfigs.displayImageOptions);
			}else{
				holder.photoview.setImageBitmap(Utils.getBitMapByBase64(entity.optString("content")));
			}
		}else{
			holder.msgContent.setVisibility(View.VISIBLE);
			holder.photoview.setVisibility(View.GONE);
			//显示消息内容
			holder.msgContent.setEmojiText(entity.optString("content"));
		}
		

		//设置头像
		if (cellType == ITEM_RIGHT) {
			String headUrl = this.mHeaderUrl;
			holder.userHead.setBackgroundResource(0);
			ImageLoader.getInstance().displayImage(headUrl, holder.userHead,
					ImageLoaderConfigs.displayImageOptionsRound);
		} else {
			String headUrl = "";
			JSONObject fromObj = entity.optJSONObject("fromUser");
			// headUrl stays empty when the sender has no thumbImage.
			if (fromObj != null && fromObj.has("thumbImage")) {
				headUrl = fromObj.optString("thumbImage");
			}
			switch (this.mMsgType) {
			case 13:
				holder.userHead.setBackgroundResource(R.drawable.consultationicon);
				break;
			case 14:
				holder.userHead.setBackgroundResource(R.drawable.feedbackicon);
				break;
			case 0:
				holder.userHead.setBackgroundResource(0);
				ImageLoader.getInstance().displayImage(headUrl, holder.userHead,
						ImageLoaderConfigs.displayImageOptionsRound);
				break;
			default:
				break;
			}
		}
		
		//点击用户头像事件
		holder.userHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				if (cellType == ITEM_RIGHT) {
					intent = new Intent(ChatMsgViewAdapter.this.mContext,
							MyAccountActivity.class);
				} else {
					int len = ChatMsgViewAdapter.this.mChatData != null ? ChatMsgViewAdapter.this.mChatData
							.length() : 0;
					// Only message type 0 with a fromUser opens PersonPageActivity with the sender
					// id; otherwise no intent is built and the click does nothing.
					if (ChatMsgViewAdapter.this.mMsgType == 0) {
						JSONObject fromObj = entity.optJSONObject("fromUser");
						if (fromObj != null) {
							intent = new Intent(ChatMsgViewAdapter.this.mContext,
									PersonPageActivity.class);
							intent.putExtra("id", fromObj.optString("id"));
						}
					}
				}
				if (intent != null) {
					ChatMsgViewAdapter.this.mContext.startActivity(intent);
				}
			}
		});

		//点击图片查看大图
		view.findViewById(R.id.chat_contentlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(entity.optString("type").equalsIgnoreCase("2")){
					PhotoViewer photoViewer = new PhotoViewer(mContext, 0);
					photoViewer.setBase64Url(entity.optString("content"));
					photoViewer.showPhotoViewer(v);
				}
				
			}
		});
		return view;
	}

	/**
	 * Holds the row's child views found once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		// 用户头像
		public ImageView userHead;

		// 消息时间
		public TextView msgTime;

		// 消息内容
		public EmojiTextView msgContent;

		public ImageView photoview;

	}

}
