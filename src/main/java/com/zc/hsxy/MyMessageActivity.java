/*
 * Shows the signed-in user's messages in a pull-to-refresh list, 20 per page, and opens the right
 * screen when a row is tapped. A refresh or a load-more asks DataLoader for a page, with this
 * activity as the callback. taskFinished then either replaces mMsgArr or appends to it, and tells
 * the adapter to redraw. mPageNo and mIsReadMore are shared between the two listeners and
 * taskFinished, so a page result is merged the right way and a failed load-more can be undone.
 * Tapping an unread row marks it read on screen and sends a status update. The row's fromResource
 * code then picks the detail screen.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.priledor.emoji.EmojiTextView;
import com.priledor.emoji.EmojiUtils;
import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.pay.WaitPayCenterNewList;
import com.zc.hsxy.phaset.IdentifyRequestActivity;
import com.zc.hsxy.phaset.integral.IntegralWebViewActivity;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的-消息
 */
public class MyMessageActivity extends BaseActivity {

	/**
	 * List view that provides both pull-to-refresh and load-more; load-more is only enabled after
	 * a full page arrives.
	 */
	private PullToRefreshListView mListView;

	/**
	 * Header row holding the empty-list notice; it is added with no data and cannot be selected,
	 * and it is shown only when mMsgArr is null or empty.
	 */
	private ViewGroup mHeaderMsgNotifyView;

	/**
	 * Backing data for the adapter; null until the first page arrives, in which case getCount
	 * reports 0 rows.
	 */
	private JSONArray mMsgArr;
	private ContentAdapter mListAdapter;
	/**
	 * One-based page index sent as pageNo; a refresh resets it to 1 and each load-more adds 1.
	 */
	private int mPageNo = 1;
	/**
	 * True while a load-more request is in flight; taskFinished reads it to decide between
	 * appending and replacing.
	 */
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_message);
		this.initView();
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		((TextView) this.findViewById(R.id.textview_title)).setText(this.getString(R.string.message_title));
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// A null array yields an empty list, so the adapter is safe to attach before any
				// data has loaded.
				return mMsgArr == null ? 0 : mMsgArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so each case below sets the content view's visibility and the
				// icon background itself rather than relying on the inflated defaults.
				if (convertView == null) {
					convertView = View.inflate(MyMessageActivity.this, R.layout.listcell_mymsg, null);
				}
				JSONObject itemInfo = mMsgArr.optJSONObject(position);
				if (itemInfo != null) {
					((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content"));// 内容
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(MyMessageActivity.this, itemInfo.optLong("createDate")));// 时间
					// 左边显示图标
					if (itemInfo.has("resource")) {
						JSONObject itemResource = itemInfo.optJSONObject("resource");
						if (itemResource != null) {
							// For a shop message (code 15), the message text becomes the title and
							// the resource name becomes the content, the reverse of the other
							// resource messages.
							if (itemInfo.optInt("fromResource") != 15) {
								((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemResource.has("nickName") ? itemResource.optString("nickName") : itemResource.optString("name"));// 标题
							} else {// 店铺
								((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemInfo.optString("content"));// 标题
								((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemResource.optString("name"));// 内容
							}
							// 头像
							ImageLoader.getInstance().displayImage(itemResource.optString(itemResource.has("headImage") ? "headImage" : "image"), (ImageView) convertView.findViewById(R.id.imageview),
									itemResource.has("nickName") ? ImageLoaderConfigs.displayImageOptionsRound : ImageLoaderConfigs.displayImageOptionsBg);
						}
					} else if (itemInfo.has("fromUser")) {
						JSONObject itemFromUser = itemInfo.optJSONObject("fromUser");
						if (itemFromUser != null) {
							((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemFromUser.optString("nickName"));// 标题
							// 头像
							ImageLoader.getInstance().displayImage(itemFromUser.optString("headImage"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
						}
					} else if (itemInfo.optInt("fromResource") == 1) {
						// A code-1 message with neither a resource nor a fromUser object gets an
						// empty image URL with the round options.
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
					}
					// 内容显示(标题)
					switch (itemInfo.optInt("fromResource")) {
					case 0:// 系统公告
						convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemInfo.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.information_system);
						break;
					case 13:// 在线咨询
						convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemInfo.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.consultationicon);
						break;
					case 14:// 意见反馈
						convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(itemInfo.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.feedbackicon);
						break;
					// The displayed text is the part before "_des_". For example, "Done_des_extra"
					// shows "Done", and content without the marker is shown whole.
					case 19://通用办事
						convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
						try {
							((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content").split("_des_")[0]);
						}catch (Exception e){
							e.printStackTrace();
							((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content"));
						}

						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_tybs));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_work);
						break;
					case 26: // 身份认证
						convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content"));
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.identify_msg));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_verification);
						break;
					// Content is split on the full-width colon. "Gift：Mug" gives the title "Gift："
					// and the content "Mug". Any part after a second colon is not shown.
					case 27:// 礼品兑换
						String tipSfrz = itemInfo.optString("content");
						convertView.findViewById(R.id.imageview).setBackgroundResource(0);
						// With no full-width colon, or empty text, the whole string becomes the
						// title and the content line is hidden.
						if (Utils.isTextEmpty(tipSfrz) || !tipSfrz.contains("：")) {
							convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
							((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tipSfrz);
						} else {
							String[] tipSfrzArr = tipSfrz.split("：");
							if (tipSfrzArr != null) {
								// Trailing empty strings are dropped by split, so "Gift：" yields
								// one part; the title is then "Gift" with no colon.
								if (tipSfrzArr.length == 1) {
									((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tipSfrzArr[0]);
									convertView.findViewById(R.id.textview_content).setVisibility(View.GONE);
								} else {
									convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
									((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tipSfrzArr[0] + "：");
									((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tipSfrzArr[1]);
								}
							}
						}
						break;
					case 46:// 结束充电
						convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content"));
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_charging));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_charging);
						break;
					case 47://超时未下单
						convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(itemInfo.optString("content"));
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_order));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_cancel_order);
						break;
					// Unlisted codes keep the title and avatar set above and clear any icon
					// background left by a recycled row.
					default:
						convertView.findViewById(R.id.textview_content).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.imageview).setBackgroundResource(0);
						break;
					}
					// 状态
					if (itemInfo.has("status") && itemInfo.optString("status").equalsIgnoreCase("10")) {
						convertView.findViewById(R.id.view_unread).setVisibility(View.GONE);
					} else {
						convertView.findViewById(R.id.view_unread).setVisibility(View.VISIBLE);
					}
				}
				return convertView;
			}
		};
		mListView = (PullToRefreshListView) this.findViewById(R.id.pullto_listview);
		mHeaderMsgNotifyView = (ViewGroup) View.inflate(this, R.layout.header_my_chat, null);
		((TextView) mHeaderMsgNotifyView.findViewById(R.id.textview_msgnull)).setText(getResources().getString(R.string.message_null));
		mHeaderMsgNotifyView.setVisibility(View.GONE);
		// The last argument makes the empty-notice header unselectable, so tapping it does not
		// reach the item click listener.
		mListView.addHeaderView(mHeaderMsgNotifyView, null, false);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 1 and clears mIsReadMore, so its
				// result replaces the list.
				mPageNo = 1;
				mIsReadMore = false;
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("pageNo", mPageNo);
				extra.put("pageSize", 20);
				// The result arrives in taskFinished, which replaces mMsgArr because mIsReadMore
				// is false.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageClassifiedMsgs, extra, MyMessageActivity.this);
			}
		});
		// Load-more stays off until a page of more than 19 items shows there may be more.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				// The page number is raised before the request. If the request fails, taskFinished
				// lowers it again so the next load-more asks for the same page.
				mPageNo++;
				mIsReadMore = true;
				HashMap<String, Object> extra = new HashMap<String, Object>();
				extra.put("pageNo", mPageNo);
				extra.put("pageSize", 20);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageClassifiedMsgs, extra, MyMessageActivity.this);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 列表前有两个头部视图
				JSONObject itemInfo = mMsgArr.optJSONObject(position - 2);
				if (itemInfo != null) {
					// 如果未读, 则标记为已读
					if (!itemInfo.has("status") || !itemInfo.optString("status").equalsIgnoreCase("10")) {
						try {
							// The status is updated in the cached JSON, so the row stays marked
							// read when the adapter redraws before the next refresh.
							itemInfo.put("status", "10");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The dot is hidden at once, without waiting for the server reply. Errors
						// from this update request are not shown as a toast in taskFinished.
						itemView.findViewById(R.id.view_unread).setVisibility(View.GONE);
						HashMap<String, Object> extra = new HashMap<String, Object>();
						extra.put("messageId", itemInfo.optString("id"));
						extra.put("status", "11");
						extra.put("resourceType", itemInfo.optString("fromResource"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageUpdateMsgStatus, extra, MyMessageActivity.this);
					}
					// 打开详情
					switch (itemInfo.optInt("fromResource")) {
					case 0:// 系统公告
						Intent itAnnouncement = new Intent(MyMessageActivity.this, SystemAnnouncementActivity.class);
						startActivity(itAnnouncement);
						break;
					// For codes with no case of their own, a resource object takes priority over
					// fromUser when both are present. A message with neither opens
					// FeedbackActivity with the full message JSON as a string.
					default:
						if (itemInfo.has("resource") || itemInfo.has("fromUser")) {
							DataLoader.getInstance().openResourceMsg(MyMessageActivity.this, itemInfo.optInt("fromResource"), itemInfo.has("resource") ? itemInfo.optJSONObject("resource") : itemInfo.optJSONObject("fromUser"));
						} else {
							Intent it = new Intent(MyMessageActivity.this, FeedbackActivity.class);
							it.putExtra("data", itemInfo.toString());
							MyMessageActivity.this.startActivity(it);
						}
						break;
					case 13:// 在线咨询
						Intent itLzfk = new Intent(MyMessageActivity.this, OnlineConsultActivity.class);
						itLzfk.putExtra("resourceType", 13);
						itLzfk.putExtra("typeNum", itemInfo.optString("typeNum"));
						startActivity(itLzfk);
						break;
					case 14:// 意见反馈
						Intent yjfk = new Intent(MyMessageActivity.this, FeedbackActivity.class);
						yjfk.putExtra("isFeedback", true);
						startActivity(yjfk);
						break;
					case 15:// 店铺
						if (itemInfo.has("resource")) {
							JSONObject itemReport = itemInfo.optJSONObject("resource");
							if (itemReport != null) {
								Intent dpJb = new Intent(MyMessageActivity.this, StoreGoodsMoreDetailsActivity.class);
								dpJb.putExtra("shopId", itemReport.optString("id"));
								startActivity(dpJb);
							}
						}
						break;
					case 17:// 失物招领
						if (itemInfo.has("resource")) {
							JSONObject itemReport = itemInfo.optJSONObject("resource");
							if (itemReport != null) {
								Intent itLost = new Intent(MyMessageActivity.this, SecondHandandLostDetailsActivity.class);
								itLost.putExtra("goodsid", itemReport.optString("id"));
								// The type field defaults to 1 when the resource does not have
								// one.
								itLost.putExtra("nativeCode", itemReport.optInt("type", 1));
								startActivity(itLost);
							}
						}
						break;
					case 19://通用办事
						// The part after "_workId_" becomes the id. For example,
						// "Done_des_x_workId_42" opens item "42"; content without the marker opens
						// nothing.
						String[] workIdParts = itemInfo.optString("content").split("_workId_");
						if (workIdParts.length > 1) {
							Intent intent = new Intent(MyMessageActivity.this, UniOfficesActivity.class).putExtra("id",workIdParts[1]);
							startActivity(intent);
						}
						break;
					case 21://招聘通知
						if (itemInfo.has("resource")) {
							JSONObject itemRecruit = itemInfo.optJSONObject("resource");
							if (itemRecruit != null) {
								Intent recruitmentNotice = new Intent(MyMessageActivity.this,PublishRecruitDetailsActivity.class);
								recruitmentNotice.putExtra("id",itemRecruit.optString("id"));
								startActivity(recruitmentNotice);
							}
						}
						break;
					case 26: // 身份认证
						Intent itTybs = new Intent(MyMessageActivity.this, IdentifyRequestActivity.class);
						itTybs.putExtra("id", itemInfo.optString("id"));
						itTybs.putExtra("fromId", itemInfo.optString("fromId"));
						itTybs.putExtra("content", itemInfo.optString("content"));
						itTybs.putExtra("verifyStatus", itemInfo.optInt("verifyStatus", 1));
						// REQUESTCODE_IdentityRequest is matched in onActivityResult, which reloads the list when this
						// screen returns RESULT_OK.
						MyMessageActivity.this.startActivityForResult(itTybs, Configs.REQUESTCODE_IdentityRequest);
						break;
					case 27:// 礼品兑换
						if (itemInfo.has("resource")) {
							JSONObject itemGift = itemInfo.optJSONObject("resource");
							if (itemGift != null) {
								Intent itLp = new Intent(MyMessageActivity.this, IntegralWebViewActivity.class);
								String clientCode = Configs.ClientCode;
								// The gift page URL carries the user id, the stored token, the
								// client code and the gift id as query parameters.
								itLp.putExtra("url", Configs.WebUrl + "integral/gift_details/gift_details.html?" + "XPS-UserId=" + DataLoader.getInstance().getHeaderUsetId() + "&"
										+ "XPS-Token=" + SharedPreferenceHandler.getXPSToken(MyMessageActivity.this) + "&" + "XPS-ClientCode=" + clientCode + "&" + "id=" + itemGift.optString("id"));
								startActivity(itLp);
							}
						}
						break;
					case 46://结束充电
						Intent intentCharging = new Intent(MyMessageActivity.this, WaitPayCenterNewList.class);
						startActivity(intentCharging);
						break;
					// Timeout messages are only marked read; nothing is opened.
					case 47://超时未下单
						break;
					}

				}
			}
		});

		// Starts the first page load as soon as the view is built. The result fills the list
		// through taskFinished.
		mListView.startRefresh();
	}

	/**
	 * Applies the visibility to each direct child first and then to the group itself.
	 */
	private void setViewStatus(ViewGroup v, int visibility) {
		for (int index = 0; index < v.getChildCount(); index++) {
			v.getChildAt(index).setVisibility(visibility);
		}
		v.setVisibility(visibility);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the identity-request screen triggers a reload, so the updated
		// verification status is shown.
		if (resultCode == RESULT_OK && requestCode == Configs.REQUESTCODE_IdentityRequest && mListView != null) {
			// This toggles stackFromBottom, ending with it false, and then starts a refresh that
			// reloads page 1.
			if (!mListView.isStackFromBottom()) {
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.startRefresh();
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object resultObj, boolean isError) {
		super.taskFinished(taskType, resultObj, isError);
		if (mListView != null) {
			// The refresh or load-more indicator is stopped for every task, including failed ones
			// and status updates.
			mListView.complete();
		}
		// A failed load-more steps the page number back, so the same page is asked for again.
		if ((resultObj == null || resultObj instanceof Error) && mIsReadMore && taskType == TaskType.TaskOrMethod_MessageClassifiedMsgs) {
			mIsReadMore = false;
			mPageNo--;
		}
		if (resultObj == null) {
			return;
		}
		// Errors are shown as a toast, except for read-status updates, which fail silently. Any
		// exception from the toast is swallowed.
		if (resultObj instanceof Error && taskType != TaskType.TaskOrMethod_MessageUpdateMsgStatus) {
			try {
				Toast.makeText(this, ((Error) resultObj).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return;
		}
		switch (taskType) {
		case TaskOrMethod_MessageClassifiedMsgs:
			if (resultObj instanceof JSONObject) {
				JSONObject resultObject = (JSONObject) resultObj;
				if (resultObject.has("items")) {
					JSONArray itemsArr = resultObject.optJSONArray("items");
					// A page of 20 or more items (the page size asked for) enables load-more. A
					// shorter page, such as 7, means the end has been reached, so load-more is
					// turned off.
					if (itemsArr != null && itemsArr.length() > 19) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}
					// Emoji in the new items are processed before they are stored, so the adapter
					// renders them as loaded.
					EmojiUtils.replaceEmoji(itemsArr);
					// Set only by onRemore and cleared here or on refresh, so a refresh result replaces the list
					// and a load-more result is appended to it.
					if (mIsReadMore) {
						mIsReadMore = false;
						// A load-more page is joined after the existing items through DataLoader,
						// so earlier rows keep their positions.
						mMsgArr = DataLoader.getInstance().joinJSONArray(mMsgArr, itemsArr);
					} else {
						mMsgArr = itemsArr;
					}
				} else {
					// A response without items, or one that is not a JSONObject, turns load-more
					// off and leaves mMsgArr unchanged.
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}
			// The empty notice depends on the merged array, so a failed load-more leaves it hidden
			// while the earlier rows are still present.
			if (mMsgArr == null || mMsgArr.length() == 0) {
				setViewStatus(mHeaderMsgNotifyView, View.VISIBLE);
			} else {
				setViewStatus(mHeaderMsgNotifyView, View.GONE);
			}
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

}
