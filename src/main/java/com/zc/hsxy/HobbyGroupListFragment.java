/*
 * Shows one hobby group's posts as a pull-to-refresh list, in one of four tabs picked by mTabType.
 * Tab 0 also has a group header with follow and publish actions. On create it builds the list,
 * then either refreshes at once (tabs 1–3) or fetches the group first (tab 0). That group result
 * fills the header and then starts the list refresh. Every request goes through DataLoader and
 * returns in taskFinished, which ends the spinner and replaces or appends mDataArr depending on
 * mIsReadMore. Comment counts pushed through EventManager's handler, and EventBus events of type
 * 2, update the shown data in place.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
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

import com.priledor.PullToRefreshListView;
import com.priledor.emoji.EmojiTextView;
import com.priledor.emoji.EmojiUtils;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header layouts are inflated with a null parent, so each one gets explicit AbsListView layout
 * params before it is added to the list.
 */
@SuppressLint("InflateParams")
public class HobbyGroupListFragment extends BaseFragment {

    /**
     * True only while a load-more request is pending. taskFinished reads it to append the page
     * instead of replacing the data, then clears it.
     */
    private boolean mIsReadMore = false;
    /**
     * Set after a follow toggle succeeds, so the group refetch that follows updates the header
     * without reloading the list.
     */
    private boolean mIsChangeLogin = false;

    /**
     * Rows the adapter shows; null or empty gives zero rows. It is replaced wholesale on refresh
     * and grown by joinJSONArray on load-more.
     */
    private JSONArray mDataArr;
    /**
     * Group object, set by the caller or replaced by the server's "item". When it is null,
     * requests fall back to the host Intent's "id" extra.
     */
    private JSONObject mHeaderObj;

    private ContentAdapter mAdapter;
    private PullToRefreshListView mListView;
    private Handler mHandler;
    /**
     * Selects the request: 0 and 1 list posts (1 adds fromId), 2 and 3 list replied posts (2 adds
     * replierId). Only tab 0 gets the header.
     */
    private int mTabType = 0;
    /**
     * Page requested next; 1 on refresh, raised before a load-more and lowered again if that
     * load-more fails.
     */
    private int mPageNo = 1;

    private RelativeLayout mHeaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initListView, which looks up the list and the bottom
        // bar inside mMainLayout.
        mMainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hobbygrouplist, null);

        // initListView reads mTabType and mHeaderObj and fires the first request, so setTabType
        // and setGetDataObj only take effect if called before onCreate.
        initListView();

        EventBus.getDefault().register(this);

        // Receives comment-count updates; msg.obj is taken as an Object[] holding a post id
        // (String) at index 0 and the new count at index 1.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object[] objArr = (Object[]) msg.obj;
                if (objArr == null) {
                    return;
                }

                // Update the comment count of the post with the given id
                if (msg.what == 12) {
                    if (mDataArr == null || mDataArr.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < mDataArr.length(); i++) {
                        JSONObject data = mDataArr.optJSONObject(i);
                        // Ids are compared case-insensitively, and the loop stops at the first
                        // match, so only one row is updated.
                        if (data != null && data.optString("id").equalsIgnoreCase((String) objArr[0])) {
                            try {
                                // The count is written into the shared row object itself, so the
                                // following notifyDataSetChanged redraws the new value.
                                data.put("discussionNum", objArr[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Registered here and removed in onDestroy, so updates reach this fragment only while it
        // exists.
        EventManager.getInstance().setHandlerListenner(mHandler);
    }

    /**
     * Must be called before onCreate, since the header and the first request are decided there.
     */
    public void setTabType(int _tabType) {
        mTabType = _tabType;
    }

    /**
     * Supplies the group object used for ids and header data before any server copy arrives.
     */
    public void setGetDataObj(JSONObject _dataObj) {
        mHeaderObj = _dataObj;
    }

    /**
     * Runs only for tab 0. It adds a 105dp header and shows the bottom publish bar, which stays
     * hidden in other tabs.
     */
    private void initHeaderView() {
        mHeaderView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_hobbygrouplist_header, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 105)));
        // Only the children are hidden, so the header keeps its 105dp height as blank space until
        // setHeaderData fills it.
        setHeaderVisible(View.GONE);
        mListView.addHeaderView(mHeaderView);

        mMainLayout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        // Publish needs a logged-in user and a known group; without the group object the click
        // does nothing.
        mMainLayout.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DataLoader.getInstance().isLogin()) {
                    UIHelper.presentLoginActivity((BaseActivity) mActivity);
                    return;
                }
                if (mHeaderObj == null) {
                    return;
                }

                // A publish agreement saved locally for this user id goes straight to the publish
                // screen. Otherwise a server-side agreement is saved locally first. Failing both,
                // the protocol screen opens, and its OK result (REQUESTCODE_Publish_Protocol) opens publish.
                if (SharedPreferenceHandler.getPublishProtocolPost(mActivity, DataLoader.getInstance().getUsetInfoKey("id"))) {
                    Intent intent = new Intent(mActivity, PublishActivity.class);
                    intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
                    intent.putExtra("resouceType", 9);
                    startActivityForResult(intent, Configs.REQUESTCODE_Publish);
                } else {
                    if (DataLoader.getInstance().isPostAgree()) {
                        SharedPreferenceHandler.savePublishProtocolPost(mActivity, DataLoader.getInstance().getUsetInfoKey("id"));
                        Intent intent = new Intent(mActivity, PublishActivity.class);
                        intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
                        intent.putExtra("resouceType", 9);
                        startActivityForResult(intent, Configs.REQUESTCODE_Publish);
                    } else {
                        Intent intent = new Intent(mActivity, PublishProtocolActivity.class);
                        intent.putExtra("protocol", Configs.Protocol_Post);
                        startActivityForResult(intent, Configs.REQUESTCODE_Publish_Protocol);
                    }
                }
            }
        });
    }

    /**
     * Sets the visibility of each direct child, not of the container, so the header row itself
     * keeps its place in the list.
     */
    private void setHeaderVisible(int _v) {
        if (mHeaderView == null)
            return;

        int chidCount = mHeaderView.getChildCount();
        for (int i = 0; i < chidCount; i++) {
            mHeaderView.getChildAt(i).setVisibility(_v);
        }
    }

    /**
     * Needs both the group object and the header view, so it does nothing in tabs without a
     * header.
     */
    private void setHeaderData() {
        if (mHeaderObj == null || mHeaderView == null)
            return;

        setHeaderVisible(View.VISIBLE);

        // The image, name and, further down, the follower count all come from mHeaderObj, which
        // the caller or a server reply has just set.
        ImageLoader.getInstance().displayImage(mHeaderObj.optString("image"), (ImageView) mHeaderView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsPreRound);
        ((TextView) mHeaderView.findViewById(R.id.textview_name)).setText(mHeaderObj.optString("name"));
        // The cast works only when the host is HobbyGroupListActivity; for any other host the
        // exception is swallowed and the title stays as it is.
        try {
            ((HobbyGroupListActivity) mActivity).setTopTitle(mHeaderObj.optString("name"));
        } catch (Exception e) {

        }
        try {
            ((TextView) mHeaderView.findViewById(R.id.textview_count)).setText(String.format(mActivity.getResources().getString(R.string.hobbygroup_count), mHeaderObj.optString("applicants")));
        } catch (Exception e) {

        }

        try {
            // A favoriteStatus of "0" shows the cancel label. A missing key or any other value
            // shows the follow label.
            if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
                // 取消关注
                ((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources().getString(R.string.hobbygroup_attention_cancle));
            } else {
                // 关注
                ((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources().getString(R.string.hobbygroup_attention));
            }
        } catch (Exception e) {

        }
        // A click sends the opposite status for resource type 8: "0" sends statuses 1 and anything
        // else sends 0. The progress dialog stays up until the group refetch finishes.
        mHeaderView.findViewById(R.id.textview_attention).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DataLoader.getInstance().isLogin()) {
                    UIHelper.presentLoginActivity((BaseActivity) mActivity);
                    return;
                }
                showDialogCustom();
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("resourceType", "8");
                param.put("resourceIds", mHeaderObj.optString("id"));
                if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
                    // 取消关注
                    param.put("statuses", 1);
                } else {
                    // 关注
                    param.put("statuses", 0);
                }
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, param, HobbyGroupListFragment.this);
            }
        });
    }

    /**
     * Builds the header (tab 0 only), the adapter, and the refresh, load-more and click listeners,
     * then starts the first load.
     */
    private void initListView() {
        mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
        if (mTabType == 0)
            initHeaderView();// 只有第一个页面有头
        // The adapter is kept in mAdapter so the handler, the click delay and taskFinished can
        // call notifyDataSetChanged.
        mListView.setAdapter(mAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                // Null and empty data both give a count of zero, so getView is never asked for a
                // row when mDataArr is null.
                return (mDataArr != null && mDataArr.length() > 0) ? mDataArr.length() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.listcell_post, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }

                // position indexes mDataArr directly; a null row leaves the recycled view as it
                // was, apart from the image-count label.
                JSONObject obj = mDataArr.optJSONObject(position);
                // Reset on every bind because views are recycled; it is shown again only for rows
                // with more than one image.
                convertView.findViewById(R.id.textview_imagecount).setVisibility(View.GONE);

                if (obj != null) {
                    String imageUrl = "";
                    String subTitle = "";
                    JSONArray subArray;
                    // Only the first image is loaded. For example, 3 images make the count label
                    // visible with the mypost_imagecount format applied to 3, while 1 image keeps
                    // it hidden.
                    if (obj.has("images") && (subArray = obj.optJSONArray("images")) != null && subArray.length() > 0) {
                        JSONObject subobj = subArray.optJSONObject(0);
                        imageUrl = subobj != null ? subobj.optString("path") : "";

                        convertView.findViewById(R.id.textview_imagecount).setVisibility(subArray.length() > 1 ? View.VISIBLE : View.GONE);
                        subTitle = String.format(mActivity.getResources().getString(R.string.mypost_imagecount), subArray.length());
                    }
                    ImageLoader.getInstance().displayImage(imageUrl, (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);

                    String title = obj.optString("name");
                    // A non-empty "sequence" shows the flag view and prefixes the title with the
                    // retract string; otherwise the flag view is hidden.
                    if (obj.has("sequence") && !Utils.isTextEmpty(obj.optString("sequence"))) {
                        convertView.findViewById(R.id.view_hongqi).setVisibility(View.VISIBLE);

                        title = mActivity.getResources().getString(R.string.retract) + title;
                    } else {
                        convertView.findViewById(R.id.view_hongqi).setVisibility(View.GONE);
                    }
                    ((TextView) convertView.findViewById(R.id.textview_title)).setText(title);

                    // Uses "digest" when the key exists, else "intro", and converts the text to
                    // emoji tags before showing it.
                    String desctext = obj.optString((!obj.has("digest") ? "intro" : "digest"));
                    ((EmojiTextView) convertView.findViewById(R.id.textview_desc)).setEmojiText(EmojiUtils.convertToTag(desctext));

                    ((TextView) convertView.findViewById(R.id.textview_imagecount)).setText(subTitle);
                    ((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(mActivity, obj.optLong("createDate")));
                    ((TextView) convertView.findViewById(R.id.textview_readcount)).setText(Utils.getChangeCount(obj.optInt("clickAmount", 0)));
                    ((TextView) convertView.findViewById(R.id.textview_commentcount)).setText(Utils.getChangeCount(obj.optInt("discussionNum", 0)));
                }
                return convertView;
            }
        });

        // A pull refresh always asks for page 1 with 20 items, and the response replaces the list.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mPageNo = 1;
                // Cleared so that a refresh following an unanswered load-more replaces the data
                // instead of appending to it.
                mIsReadMore = false;
                HashMap<String, Object> param = new HashMap<String, Object>();

                param.put("pageNo", mPageNo);
                param.put("pageSize", 20);
                switch (mTabType) {
                    case 0:// 动态-全部
                    {
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    case 1:// 动态-我的
                    {
                        if (!DataLoader.getInstance().isLogin()) {
                            // Tabs 1 and 2 need a login. The spinner is closed after 500ms, a
                            // login prompt is shown, and no request is sent.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.complete();
                                }
                            }, 500);

                            new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(mActivity.getResources().getString(R.string.login_notify)).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIHelper.presentLoginActivity((BaseActivity) mActivity);
                                }
                            }).setNegativeButton(mActivity.getResources().getString(R.string.cancel), null).show();
                            return;
                        }
                        // Limits the posts to those whose author is the current user.
                        param.put("fromId", DataLoader.getInstance().getHeaderUsetId());

                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    case 2:// 话题
                    {
                        if (!DataLoader.getInstance().isLogin()) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mListView.complete();
                                }
                            }, 500);

                            new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(mActivity.getResources().getString(R.string.login_notify)).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UIHelper.presentLoginActivity((BaseActivity) mActivity);
                                }
                            }).setNegativeButton(mActivity.getResources().getString(R.string.cancel), null).show();
                            return;
                        }
                        // Limits the replied posts to those where the current user is the replier.
                        param.put("replierId", DataLoader.getInstance().getHeaderUsetId());
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, param, HobbyGroupListFragment.this);

                    }
                        break;
                    // Tab 3 asks for replied posts in the group with no user filter and no login
                    // check.
                    case 3:
                    {
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    default:
                        break;
                }
            }
        });

        // Load-more starts off and is switched on only by a list response with more than 10 items.
        mListView.setRemoreable(false);
        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {

            @Override
            public void onRemore() {
                // The page is raised before the request is sent; taskFinished lowers it again if
                // this request fails.
                mPageNo++;
                mIsReadMore = true;
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("pageNo", mPageNo);
                param.put("pageSize", 20);
                switch (mTabType) {
                    case 0:// 动态-全部
                    {
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    // Unlike refresh, load-more does not check the login, because it is enabled
                    // only after a refresh has already succeeded.
                    case 1:// 动态-我的
                    {
                        param.put("fromId", DataLoader.getInstance().getHeaderUsetId());
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    case 2:// 话题
                    {
                        param.put("replierId", DataLoader.getInstance().getHeaderUsetId());
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    case 3:
                    {
                        if (mHeaderObj == null) {
                            param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
                        } else {
                            param.put("hobbyGroupId", mHeaderObj.optString("id"));
                        }
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, param, HobbyGroupListFragment.this);
                    }
                        break;
                    default:
                        break;
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while there is no data, including clicks on header rows.
                if (mDataArr == null || mDataArr.length() == 0)
                    return;

                // Subtracts the leading list rows: two in tab 0, where the group header was added,
                // and one elsewhere. For example, position 2 in tab 0 maps to index 0.
                JSONObject detialObj = mDataArr.optJSONObject(mTabType == 0 ? (position - 2) : position - 1);
                if (detialObj != null) {
                    Intent intent = new Intent(mActivity, PostDetailsActivity.class);
                    intent.putExtra("id", detialObj.optString("id"));
                    intent.putExtra("resouceType", 9);
                    startActivity(intent);

                    try {
                        // The read count is raised locally, without a request, so the row shows
                        // the new count when the user returns.
                        detialObj.put("clickAmount", detialObj.optInt("clickAmount", 0) + 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The redraw is delayed 800ms, after the detail screen has been started.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 800);
                }
            }
        });

        // Tabs 1–3 load posts at once. Tab 0 first fetches the group, and the list refresh starts
        // when that result arrives.
        if (mTabType != 0) {
            mListView.startRefresh();
        } else {
            showDialogCustom();
            HashMap<String, Object> param = new HashMap<String, Object>();
            if (mHeaderObj == null) {
                param.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
            } else {
                param.put("hobbyGroupId", mHeaderObj.optString("id"));
            }
            // The fragment is the callback; taskFinished removes the dialog and triggers the list
            // refresh.
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, param, this);
        }
    }

    /**
     * Delivered on the main thread, so loadTask can touch views and show the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        // Only events of type 2 reload the group; all other types are ignored.
        if (event.getType() == 2) {
            loadTask();
        }
    }

    /**
     * Reads the id from mHeaderObj alone, without the Intent fallback, so a group object must
     * already be set.
     */
    private void loadTask() {
        showDialogCustom();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("hobbyGroupId", mHeaderObj.optString("id"));
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, param, HobbyGroupListFragment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case Configs.REQUESTCODE_Publish:
                    if (mListView != null) {
                        // The stack-from-bottom flag is set to true and then back to false,
                        // leaving it false, before a refresh reloads page 1 with the new post.
                        if (!mListView.isStackFromBottom())
                            mListView.setStackFromBottom(true);
                        mListView.setStackFromBottom(false);
                        mListView.startRefresh();
                    }
                    break;
                case Configs.REQUESTCODE_Publish_Protocol:// 同意协议
                {
                    // Reached after the protocol screen returns OK; it opens the publish screen
                    // with the same extras as the direct path.
                    Intent intent = new Intent(mActivity, PublishActivity.class);
                    intent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
                    intent.putExtra("resouceType", 9);
                    startActivityForResult(intent, Configs.REQUESTCODE_Publish);
                }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances both registrations made in onCreate, so no events or handler messages reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean showAlert) {
        super.taskFinished(type, result, showAlert);
        if (mListView != null) {
            // The refresh or load-more spinner is closed for every result, including failures.
            mListView.complete();
        }

        // On a null or Error result the dialog is removed. A failed load-more steps the page
        // number back and clears mIsReadMore, so the same page is asked for again.
        if ((result == null || result instanceof Error) && mIsReadMore && (type == TaskType.TaskOrMethod_HobbygroupListPosts || type == TaskType.TaskOrMethod_HobbygroupRepliedPosts)) {
            mIsReadMore = false;
            mPageNo--;
        }
        if (result == null) {
            removeDialogCustom();
            return;
        }
        if (result instanceof Error) {
            removeDialogCustom();
            try {
                // The toast is wrapped in try so a detached fragment with no activity does not
                // crash here.
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }
        switch (type) {
            // The group reply updates mHeaderObj only when it holds "item"; otherwise the old
            // object is used to fill the header.
            case TaskOrMethod_HobbygroupGetHobbyGroup:
                // 获取话题组
                removeDialogCustom();
                if (result instanceof JSONObject) {
                    JSONObject dataObject = (JSONObject) result;
                    if (dataObject.has("item")) {
                        mHeaderObj = dataObject.optJSONObject("item");
                    }
                }
                setHeaderData();

                // After a follow toggle only the header is refreshed, and the flag is cleared; any
                // other group load goes on to refresh the list.
                if (mIsChangeLogin) {
                    mIsChangeLogin = false;
                } else {
                    mListView.startRefresh();
                }
                break;
            case TaskOrMethod_HobbygroupListPosts:
                // 动态-分页展示话题组中的话题
                if (result instanceof JSONObject) {
                    JSONObject dataObject = (JSONObject) result;
                    if (dataObject.has("items")) {
                        JSONArray arr = dataObject.optJSONArray("items");
                        // Enables load-more only when the page has more than 10 items. With
                        // pageSize 20, a page of 20 enables it and a page of 8 disables it.
                        if (arr != null && arr.length() > 10) {
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }

                        // Emoji in the new page are replaced before the page is stored, so merged
                        // pages are all converted the same way.
                        EmojiUtils.replaceEmojiIntro(arr);
                        if (mIsReadMore) {
                            mIsReadMore = false;
                            // Appends the new page to the rows already held; a refresh instead
                            // replaces them.
                            mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
                        } else {
                            // With no "items" key this branch is skipped, and the current rows and
                            // load-more state stay unchanged.
                            mDataArr = arr;
                        }
                    }
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case TaskOrMethod_HobbygroupRepliedPosts: {
                // 话题-分页查询已回复的帖子
                if (result instanceof JSONObject) {
                    JSONObject dataObject = (JSONObject) result;
                    if (dataObject.has("items")) {
                        JSONArray arr = dataObject.optJSONArray("items");
                        if (arr != null && arr.length() > 10) {
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }
                        EmojiUtils.replaceEmojiIntro(arr);
                        if (mIsReadMore) {
                            mIsReadMore = false;
                            mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
                        } else {
                            mDataArr = arr;
                        }
                    } else {
                        // Unlike the post list, a reply without "items" or without a JSONObject
                        // turns load-more off.
                        mListView.setRemoreable(false);
                    }
                } else {
                    mListView.setRemoreable(false);
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            // The dialog shown by the follow click stays up; it is removed when the group refetch
            // below finishes.
            case TaskOrMethod_FavoriteApply:
                // 关注
                mIsChangeLogin = true;

                // The group is fetched again so favoriteStatus, and with it the button label and
                // the next toggle value, match the server.
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("hobbyGroupId", mHeaderObj.optString("id"));
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, param, this);
                break;
            default:
                break;
        }
    }
}
