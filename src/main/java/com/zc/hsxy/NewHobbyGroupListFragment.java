/*
 * Shows one hobby group's posts in a pull-to-refresh list for one of four tabs chosen by mTabType,
 * with a group header and a publish bar only on tab 0. Refresh and load-more build a paged request
 * of 20 rows and hand it to DataLoader. Every result comes back through taskFinished, which
 * replaces or appends mDataArr and redraws the adapter. On tab 0 the group info is fetched first;
 * its result fills the header and then starts the list refresh, while a follow toggle re-fetches
 * the info without refreshing the list. A Handler registered with EventManager patches one post's
 * comment count in place, and eventHandle reloads the group info on event type 2.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.priledor.emoji.EmojiTextView;
import com.priledor.emoji.EmojiUtils;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHobbyGroupListFragment extends EventFragment
{

	/**
	 * True while a load-more request is pending; taskFinished reads it to append the page to
	 * mDataArr instead of replacing it, and to step mPageNo back if that page fails.
	 */
	private boolean mIsReadMore = false;
	/**
	 * Registered with EventManager in onCreate and removed in onDestroy, so the same instance must
	 * be used in both calls.
	 */
	private Handler mHandler;

	@Override
	protected void eventHandle(EventMessage msg)
	{
		// Type 2 shows the custom dialog and reloads the group info; taskFinished then refills the
		// header and, unless mIsChangeLogin is set, starts a list refresh.
		if (msg.getType() == 2)
		{

			showDialogCustom();
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, paramsMap, this);
		}

	}

	private ContentAdapter mAdapter;
	private PullToRefreshListView mListView;

	private int mTabType = 0;// 0讨论列表，1待回复，2已回复，3回复我

	/**
	 * 1-based page number sent as pageNo; reset to 1 by refresh, raised by load-more, lowered
	 * again when a load-more fails.
	 */
	private int mPageNo = 1;
	/**
	 * Rows shown by the adapter, in server order; null until the first list result arrives, and
	 * getCount reports 0 while it is null so no rows are built.
	 */
	private JSONArray mDataArr;

	/**
	 * Group object behind the header and every hobbyGroupId parameter; its "id", "name", "image",
	 * "applicants" and "favoriteStatus" keys are read.
	 */
	private JSONObject mHeaderObj;

	/**
	 * initListView reads the tab during onCreate, so this must be called before the fragment is
	 * created; a later call does not add or remove the header.
	 */
	public void setTabType(int type)
	{
		this.mTabType = type;
	}

	/**
	 * Optional: while null, requests take hobbyGroupId from the host activity's "id" extra. The
	 * object is replaced by the server's "item" once the group info loads.
	 */
	public void setGetDataObj(JSONObject object)
	{
		this.mHeaderObj = object;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Built in onCreate so initListView, which runs next, can look up the list and the bottom
		// bar inside it.
		mMainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hobbygrouplist, null);

		initListView();

		// Messages carry an Object[] in obj; what 12 expects a post id at index 0 and a new
		// comment count at index 1.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				Object[] params = (Object[]) msg.obj;
				if (params == null)
				{
					return;
				}

				switch (msg.what)
				{
				case 12:
					// Nothing loaded yet means there is no row to patch.
					if (mDataArr == null || mDataArr.length() == 0)
					{
						return;
					}
					for (int i = 0; i < mDataArr.length(); i++)
					{
						JSONObject lpObj = mDataArr.optJSONObject(i);
						if (lpObj == null)
						{
							continue;
						}
						String replyId = lpObj.optString("id");
						// The id match ignores case; only the first matching row is updated, after
						// which the loop stops.
						if (replyId.equalsIgnoreCase((String) params[0]))
						{
							try
							{
								// The count is written into the row's own JSONObject, so the
								// redraw below shows it without a reload; e.g. params {"42", 7}
								// sets discussionNum to 7 on the row whose id is "42".
								lpObj.put("discussionNum", params[1]);
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
							break;
						}
					}
					if (mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}

					break;

				default:
					break;
				}

			};
		};
		EventManager.getInstance().setHandlerListenner(mHandler);
	}

	private RelativeLayout mHeaderView;

	private void initHeaderView()
	{
		// Built only for tab 0. The header row is fixed at 105 dp and starts with its children
		// hidden until setHeaderData has group info.
		mHeaderView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_hobbygrouplist_header,
				null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Utils.dipToPixels(mActivity, 105)));
		setHeaderVisible(View.GONE);
		mListView.addHeaderView(mHeaderView);

		// The bottom bar is made visible only here, so only tab 0 offers publishing.
		mMainLayout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Logged-out users are sent to login with a slide-up animation and nothing else
				// happens; the same check guards the follow button.
				if (!DataLoader.getInstance().isLogin())
				{
					startActivity(new Intent(mActivity, LoginActivity.class));
					mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					return;
				}

				// Without group info there is no group id to publish into.
				if (mHeaderObj == null)
				{
					return;
				}

				String usetId = DataLoader.getInstance().getUsetInfoKey("id");
				// Publishing has three paths. If this user's protocol flag is already stored,
				// publish opens at once. If the server reports agreement, the flag is stored
				// first. Otherwise the protocol screen opens under REQUESTCODE_Publish_Protocol, and its OK result opens
				// publish (see case REQUESTCODE_Publish_Protocol).
				if (SharedPreferenceHandler.getPublishProtocolPost(mActivity, usetId))
				{

					// 进入发帖动态页面
					Intent intent = new Intent(mActivity, PublishActivity.class);
					intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
					// resouceType 9 is the same value the item click and the protocol result send.
					intent.putExtra("resouceType", 9);
					startActivityForResult(intent, Configs.REQUESTCODE_Publish);
				} else
				{

					if (DataLoader.getInstance().isPostAgree())
					{
						// app端，已同意协议，直接跳转发帖
						SharedPreferenceHandler.savePublishProtocolPost(mActivity, usetId);

						// 进入发帖动态页面
						Intent intent = new Intent(mActivity, PublishActivity.class);
						intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
						intent.putExtra("resouceType", 9);
						startActivityForResult(intent, Configs.REQUESTCODE_Publish);
					} else
					{
						// app端，没同意，先弹协议界面
						Intent intent = new Intent(mActivity, PublishProtocolActivity.class);
						intent.putExtra("protocol", Configs.Protocol_Post);
						startActivityForResult(intent, Configs.REQUESTCODE_Publish_Protocol);
					}
				}

			}
		});

	}

	/**
	 * Hides or shows the header's children rather than the header row, so the row keeps its fixed
	 * 105 dp height either way; does nothing before initHeaderView has run, as on every tab other
	 * than 0.
	 */
	private void setHeaderVisible(int visible)
	{
		if (mHeaderView == null)
		{
			return;
		}

		for (int i = 0; i < mHeaderView.getChildCount(); i++)
		{
			mHeaderView.getChildAt(i).setVisibility(visible);
		}

	}

	/**
	 * Fills the header from mHeaderObj; runs after each group-info result, and each run sets the
	 * follow listener again.
	 */
	private void setHeaderData()
	{
		if (mHeaderObj == null || mHeaderView == null)
		{
			return;
		}
		setHeaderVisible(View.VISIBLE);

		ImageLoader.getInstance().displayImage(mHeaderObj.optString("image"),
				(ImageView) mHeaderView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsPreRound);

		((TextView) mHeaderView.findViewById(R.id.textview_name)).setText(mHeaderObj.optString("name"));

		// Setting the title needs the host to be HobbyGroupListActivity; with any other host the
		// cast fails and the title is skipped silently.
		try
		{
			((HobbyGroupListActivity) mActivity).setTopTitle(mHeaderObj.optString("name"));
		} catch (Exception e1)
		{
		}
		// The count text is a format resource filled with "applicants" read as a string.
		try
		{
			((TextView) mHeaderView.findViewById(R.id.textview_count)).setText(String.format(mActivity.getResources()
					.getString(R.string.hobbygroup_count), mHeaderObj.optString("applicants")));
		} catch (Exception e1)
		{
		}

		try
		{
			// favoriteStatus "0" selects the hobbygroup_attention_cancle text; a missing key or
			// any other value selects hobbygroup_attention.
			if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0"))
			{
				((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources()
						.getString(R.string.hobbygroup_attention_cancle));
			} else
			{
				((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources()
						.getString(R.string.hobbygroup_attention));
			}
		} catch (Exception e1)
		{
		}

		mHeaderView.findViewById(R.id.textview_attention).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (!DataLoader.getInstance().isLogin())
				{
					startActivity(new Intent(mActivity, LoginActivity.class));
					mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
					return;
				}
				showDialogCustom();
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();

				// Resource type "8" with this group's id; statuses is 1 when favoriteStatus is "0"
				// and 0 otherwise, using the same test that picked the button text.
				paramsMap.put("resourceType", "8");
				paramsMap.put("resourceIds", mHeaderObj.optString("id"));
				if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0"))
				{
					paramsMap.put("statuses", 1);
				} else
				{
					paramsMap.put("statuses", 0);
				}
				// The result arrives in taskFinished as FavoriteApply, which re-fetches the group
				// info so favoriteStatus and the button text update.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, paramsMap,
						NewHobbyGroupListFragment.this);
			}
		});

	}

	private void initListView()
	{
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);

		// mTabType is read here during onCreate, so the header exists only when the tab was 0
		// before creation.
		if (mTabType == 0)
		{
			initHeaderView();
		}

		mAdapter = new ContentAdapter()
		{

			// Two row layouts: type 0 is the single-image post cell, type 1 the three-image cell;
			// getItemViewType picks between them so recycled views keep matching holders.
			@Override
			public int getViewTypeCount()
			{
				return 2;
			}

			@Override
			public int getCount()
			{
				if (mDataArr != null && mDataArr.length() > 0)
				{
					return mDataArr.length();
				}
				return 0;
			}

			@Override
			public int getItemViewType(int position)
			{
				if (mDataArr == null || mDataArr.length() == 0)
				{
					return 0;
				}

				JSONObject dataObj = mDataArr.optJSONObject(position);
				if (dataObj != null && dataObj.has("images"))
				{
					JSONArray imgs = dataObj.optJSONArray("images");
					// Three or more images select type 1; e.g. 2 images stay type 0 and show image
					// one with a count of "2", while 5 images give type 1 showing the first three.
					if (imgs != null && imgs.length() >= 3)
					{
						return 1;
					}
				}
				return 0;
			}

			// Returns the row's "images" array, or null when the list is empty or the row has no
			// such key.
			public org.json.JSONArray getImgs(int position)
			{
				if (mDataArr == null || mDataArr.length() == 0)
				{
					return null;
				}

				JSONObject dataObj = mDataArr.optJSONObject(position);
				if (dataObj != null && dataObj.has("images"))
				{
					return dataObj.optJSONArray("images");
				}
				return null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				int typeInt = getItemViewType(position);
				View view = null;
				ViewHolder1 holder1 = null;
				ViewHolder3 holder3 = null;

				// New views get a holder of the class matching their type and store it as the tag;
				// recycled views are cast to that same holder class, relying on the list reusing
				// views per type.
				if (convertView == null)
				{
					if (typeInt == 0)
					{
						view = View.inflate(mActivity, R.layout.listcell_post, null);
						view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
						holder1 = new ViewHolder1();
						holder1.convertView = view;
						view.setTag(holder1);
					} else if (typeInt == 1)
					{
						view = View.inflate(mActivity, R.layout.itemcell_new_postlis_3t, null);
						view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
						holder3 = new ViewHolder3();
						holder3.convertView = view;
						view.setTag(holder3);
					}
				} else
				{
					view = convertView;

					if (typeInt == 0)
					{
						holder1 = (ViewHolder1) view.getTag();
					} else if (typeInt == 1)
					{
						holder3 = (ViewHolder3) view.getTag();
					}
				}

				// The title comes from "name"; only type 0 may prefix it below.
				JSONObject object = mDataArr.optJSONObject(position);
				String titleStr = object.optString("name");
				JSONArray topicImgs = getImgs(position);

				if (typeInt == 0)
				{
					// No images hides the count badge; the image view is still passed to the
					// loader with displayImageOptionsBg.
					if (topicImgs == null || topicImgs.length() == 0)
					{
						holder1.convertView.findViewById(R.id.textview_imagecount).setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage("",
								(ImageView) holder1.convertView.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					} else
					{
						// The badge shows the total image count; only the first image's "path" is
						// displayed.
						holder1.convertView.findViewById(R.id.textview_imagecount).setVisibility(View.VISIBLE);
						((TextView) holder1.convertView.findViewById(R.id.textview_imagecount)).setText("" + topicImgs.length());
						ImageLoader.getInstance().displayImage(topicImgs.optJSONObject(0).optString("path"),
								(ImageView) holder1.convertView.findViewById(R.id.imageview),
								ImageLoaderConfigs.displayImageOptionsBg);
					}

					// A non-empty "sequence" shows the view_hongqi marker and prefixes the title
					// with the retract string; the three-image cell shows the marker but keeps the
					// plain title. The description below prefers "digest" and falls back to
					// "intro".
					if (object.has("sequence") && !Utils.isTextEmpty(object.optString("sequence")))
					{
						holder1.convertView.findViewById(R.id.view_hongqi).setVisibility(View.VISIBLE);
						titleStr = mActivity.getResources().getString(R.string.retract) + titleStr;
					} else
					{
						holder1.convertView.findViewById(R.id.view_hongqi).setVisibility(View.GONE);
					}

					((TextView) holder1.convertView.findViewById(R.id.textview_title)).setText(titleStr);
					((EmojiTextView) holder1.convertView.findViewById(R.id.textview_desc)).setEmojiText(EmojiUtils
							.convertToTag(object.optString(object.has("digest") ? "digest" : "intro")));
					((TextView) holder1.convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(
							mActivity, object.optLong("createDate")));
					((TextView) holder1.convertView.findViewById(R.id.textview_readcount)).setText(Utils
							.getChangeCount(object.optInt("clickAmount", 0)));
					((TextView) holder1.convertView.findViewById(R.id.textview_commentcount)).setText(Utils
							.getChangeCount(object.optInt("discussionNum", 0)));

					return view;
				} else if (typeInt == 1)
				{

					if (object.has("sequence") && !Utils.isTextEmpty(object.optString("sequence")))
					{
						holder3.convertView.findViewById(R.id.view_hongqi).setVisibility(View.VISIBLE);
					} else
					{
						holder3.convertView.findViewById(R.id.view_hongqi).setVisibility(View.GONE);
					}

					((TextView) holder3.convertView.findViewById(R.id.tv_title)).setText(titleStr);
					((TextView) holder3.convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(
							mActivity, object.optLong("createDate")));
					((TextView) holder3.convertView.findViewById(R.id.textview_readcount)).setText(Utils
							.getChangeCount(object.optInt("clickAmount", 0)));
					((TextView) holder3.convertView.findViewById(R.id.textview_commentcount)).setText(Utils
							.getChangeCount(object.optInt("discussionNum", 0)));

					// Type 1 guarantees at least three entries; an entry that is not an object
					// gives null from optJSONObject, and the catch then leaves that image view and
					// the later ones unchanged.
					try
					{
						ImageLoader.getInstance().displayImage(topicImgs.optJSONObject(0).optString("path"),
								(ImageView) holder3.convertView.findViewById(R.id.img_1),
								ImageLoaderConfigs.displayImageOptionsBg);
						ImageLoader.getInstance().displayImage(topicImgs.optJSONObject(1).optString("path"),
								(ImageView) holder3.convertView.findViewById(R.id.img_2),
								ImageLoaderConfigs.displayImageOptionsBg);
						ImageLoader.getInstance().displayImage(topicImgs.optJSONObject(2).optString("path"),
								(ImageView) holder3.convertView.findViewById(R.id.img_3),
								ImageLoaderConfigs.displayImageOptionsBg);
					} catch (Exception e)
					{
					}

					return view;
				}

				return view;

			}
		};

		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// A refresh always restarts at page 1 and drops any pending load-more state, so
				// its result replaces mDataArr.
				mPageNo = 1;
				mIsReadMore = false;
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("pageNo", mPageNo);
				// Page size is 20 for every tab; taskFinished enables load-more when a page holds
				// more than 10 rows.
				paramsMap.put("pageSize", 20);

				switch (mTabType)
				{
				case 1:// 待回复
					// Tabs 1 and 2 need the signed-in user's id. Without login the spinner is
					// stopped after 500 ms and a non-cancelable dialog offers login; no request is
					// sent.
					if (!DataLoader.getInstance().isLogin())
					{

						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								mListView.complete();
							}
						}, 500);

						new AlertDialog.Builder(mActivity)
								.setCancelable(false)
								.setMessage(
										mActivity.getResources().getString(
												R.string.login_notify))
								.setPositiveButton(
										mActivity.getResources().getString(
												R.string.confirm),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												startActivity(new Intent(mActivity,
														LoginActivity.class));
												mActivity.overridePendingTransition(
														R.anim.push_bottom_in,
														R.anim.push_bottom_out);
											}
										}).setNegativeButton(

								mActivity.getResources().getString(R.string.cancel),
										null).show();
						return;
					}

					// Tab 1 filters the list task by fromId.
					paramsMap.put("fromId", DataLoader.getInstance()
							.getHeaderUsetId());
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						// Without group info the id comes from the host activity's "id" extra;
						// this fallback appears in every branch.
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupListPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;
				case 2:// 已回复
					if (!DataLoader.getInstance().isLogin())
					{

						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								mListView.complete();
							}
						}, 500);

						new AlertDialog.Builder(mActivity)
								.setCancelable(false)
								.setMessage(
										mActivity.getResources().getString(
												R.string.login_notify))
								.setPositiveButton(
										mActivity.getResources().getString(
												R.string.confirm),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												startActivity(new Intent(mActivity,
														LoginActivity.class));
												mActivity.overridePendingTransition(
														R.anim.push_bottom_in,
														R.anim.push_bottom_out);
											}
										}).setNegativeButton(

								mActivity.getResources().getString(R.string.cancel),
										null).show();
						return;
					}

					// Tab 2 sends the user as replierId to the replied-posts task.
					paramsMap.put("replierId", DataLoader.getInstance()
							.getHeaderUsetId());
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupRepliedPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;

				// Tab 3 uses the same replied-posts task as tab 2 but sends no user id and has no
				// login check.
				case 3:// 回复我
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupRepliedPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;

				// Tab 0 uses the same list task as tab 1, without fromId.
				case 0: // 讨论列表
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupListPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;

				default:
					break;
				}
			}
		});
		// Load-more starts off and is switched on by taskFinished only after a page with more than
		// 10 rows.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener()
		{
			@Override
			public void onRemore()
			{
				// Raised before the request so pageNo asks for the next page; taskFinished lowers
				// it again if the request fails. E.g. after page 1 this sends pageNo 2, and a
				// failure returns mPageNo to 1.
				mPageNo++;
				mIsReadMore = true;
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("pageNo", mPageNo);
				paramsMap.put("pageSize", 20);

				switch (mTabType)
				{
				// Parameters match the refresh branch of the same tab, apart from the page number.
				case 1:// 待回复
					paramsMap.put("fromId", DataLoader.getInstance()
							.getHeaderUsetId());
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupListPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;
				case 2:// 已回复
					paramsMap.put("replierId", DataLoader.getInstance()
							.getHeaderUsetId());
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupRepliedPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;

				case 3:// 回复我
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupRepliedPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;
				case 0: // 讨论列表
					// 添加参数之圈子id
					if (mHeaderObj == null)
					{
						paramsMap.put("hobbyGroupId", mActivity.getIntent()
								.getStringExtra("id"));
					} else
					{
						paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
					}
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_HobbygroupListPosts, paramsMap,
							NewHobbyGroupListFragment.this);
					break;

				default:
					break;
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int rawPosition,
					long id)
			{

				if (mDataArr == null || mDataArr.length() == 0)
				{
					return;
				}

				// Converts a raw list position to a mDataArr index: every tab subtracts 1 and tab
				// 0 one more for the group header, e.g. raw 3 is index 1 on tab 0 and index 2 on
				// other tabs. An index outside the array gives null and the click is ignored.
				int position = rawPosition;
				if (mTabType == 0)
				{// 带圈子头部时需要多减1
					position = position - 2;
				} else
				{
					position = position - 1;
				}
				JSONObject dataObj = mDataArr.optJSONObject(position);

				// 点击后本地增加浏览数
				if (dataObj != null)
				{
					Intent intent = new Intent(mActivity, PostDetailsActivity.class);
					intent.putExtra("id", dataObj.optString("id"));
					intent.putExtra("resouceType", 9);
					startActivity(intent);

					try
					{
						// The view count is raised only locally, in the row's JSONObject; the
						// redraw is posted 800 ms later on a new Handler instead of done at once.
						dataObj.put("clickAmount", dataObj.optInt("clickAmount", 0) + 1);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
					}, 800);
				}
			}
		});

		// Tab 0 first loads the group info under the dialog; its result fills the header and then
		// starts the refresh. Other tabs refresh straight away.
		if (mTabType != 0)
		{
			mListView.startRefresh();
		} else
		{

			showDialogCustom();
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			if (mHeaderObj == null)
			{
				paramsMap.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
			} else
			{
				paramsMap.put("hobbyGroupId", mHeaderObj.optString("id"));
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, paramsMap, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}

		switch (requestCode)
		{
		case Configs.REQUESTCODE_Publish:
			// 发帖完成后刷新列表
			if (mListView != null)
			{
				// Sets stackFromBottom to true and then back to false before refreshing, so the
				// list ends stacked from the top whatever it was before.
				if (!mListView.isStackFromBottom())
				{
					mListView.setStackFromBottom(true);
				}
				mListView.setStackFromBottom(false);
				mListView.startRefresh();
			}
			break;

		case Configs.REQUESTCODE_Publish_Protocol:
			// 协议弹窗完成
			Intent intent1 = new Intent(mActivity, PublishActivity.class);
			// Reached when the protocol screen returns OK; opens publish with the same extras as
			// the bottom bar.
			intent1.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
			intent1.putExtra("resouceType", 9);
			startActivityForResult(intent1, Configs.REQUESTCODE_Publish);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregisters the handler added in onCreate.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	/**
	 * Set by a successful FavoriteApply so the group-info result it triggers only updates the
	 * header and skips the list refresh; cleared when that result arrives.
	 */
	private boolean mIsChangeLogin = false;

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess)
	{
		super.taskFinished(taskType, result, isSuccess);

		// The pull or load-more indicator is stopped on every result, success or not.
		if (mListView != null)
		{
			mListView.complete();
		}

		// A failed load-more steps the page number back and clears mIsReadMore, so the same page
		// is asked for again.
		if ((result == null || result instanceof Error) && mIsReadMore
				&& (taskType == TaskType.TaskOrMethod_HobbygroupListPosts || taskType == TaskType.TaskOrMethod_HobbygroupRepliedPosts))
		{
			mIsReadMore = false;
			mPageNo--;
		}
		// A null result only removes the dialog; an Error also shows its message as a toast, and
		// any failure while showing the toast is ignored.
		if (result == null)
		{
			removeDialogCustom();
			return;
		}

		if (result instanceof Error)
		{
			removeDialogCustom();
			try
			{
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e)
			{
			}
			return;
		}

		// Only non-null, non-Error results reach here.
		switch (taskType)
		{

		case TaskOrMethod_HobbygroupRepliedPosts:// 回复我、已回复
		{

			if (result instanceof JSONObject)
			{
				JSONObject subObj = (JSONObject) result;
				if (subObj.has("items"))
				{
					JSONArray arr = subObj.optJSONArray("items");
					// More than 10 rows enables load-more; e.g. 20 rows enable it and 8 rows
					// disable it. A missing "items" key or a non-object result disables it too and
					// keeps mDataArr as it is.
					if (arr != null && arr.length() > 10)
					{
						mListView.setRemoreable(true);
					} else
					{
						mListView.setRemoreable(false);
					}
					// Emoji in each row's intro are converted before the rows are stored.
					EmojiUtils.replaceEmojiIntro(arr);
					// A load-more result joins the new page onto mDataArr through DataLoader and
					// clears the flag; any other result replaces the rows.
					if (mIsReadMore)
					{
						mIsReadMore = false;
						mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
					} else
					{
						mDataArr = arr;
					}

				} else
				{
					mListView.setRemoreable(false);
				}
			} else
			{
				mListView.setRemoreable(false);
			}

			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
			break;

		// Same handling as the replied-posts case, except that a result without "items" leaves the
		// load-more setting as it was.
		case TaskOrMethod_HobbygroupListPosts:// 待回复和讨论列表都是一样的
		{

			if (result instanceof JSONObject)
			{
				JSONObject subObj = (JSONObject) result;
				if (subObj.has("items"))
				{
					JSONArray arr = subObj.optJSONArray("items");
					if (arr != null && arr.length() > 10)
					{
						mListView.setRemoreable(true);
					} else
					{
						mListView.setRemoreable(false);
					}
					EmojiUtils.replaceEmojiIntro(arr);
					if (mIsReadMore)
					{
						mIsReadMore = false;
						mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
					} else
					{
						mDataArr = arr;
					}
				}
			}

			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}

		}
			break;

		case TaskOrMethod_HobbygroupGetHobbyGroup:// 圈子信息

			// Removes the dialog shown by whichever caller started this request.
			removeDialogCustom();
			if (result instanceof JSONObject)
			{
				JSONObject obj = (JSONObject) result;
				if (obj.has("item"))
				{
					// mHeaderObj is replaced only when the response has "item"; otherwise the
					// header is redrawn from the old object.
					mHeaderObj = obj.optJSONObject("item");
				}
			}
			setHeaderData();
			if (mIsChangeLogin)
			{
				mIsChangeLogin = false;
				return;
			}
			mListView.startRefresh();
			break;

		case TaskOrMethod_FavoriteApply:// 关注
			// Follow succeeded: re-fetch the group info so favoriteStatus and the button text
			// update; mIsChangeLogin stops that result from refreshing the list. The dialog from
			// the follow tap stays up until that result removes it.
			mIsChangeLogin = true;
			HashMap<String, Object> paramsMap1 = new HashMap<String, Object>();
			paramsMap1.put("hobbyGroupId", mHeaderObj.optString("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, paramsMap1, this);

			break;

		default:
			break;
		}
	}

	/**
	 * Holder for the three-image layout; its class tells recycled type 1 views apart from type 0
	 * views.
	 */
	class ViewHolder3
	{
		View convertView;
	}

	/**
	 * Holder for the single-image post layout used by type 0 rows.
	 */
	class ViewHolder1
	{
		View convertView;
	}
}
