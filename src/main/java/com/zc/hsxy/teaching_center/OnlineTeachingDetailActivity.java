/*
 * Shows the detail page of one online teaching resource, identified by the intent's "id" extra: a
 * header with cover, title, introduction, like and comment counts, and a list of at most the first
 * three comments. onCreate requests the resource info. taskFinished stores its "item" as
 * mHeaderObj and calls initListView, which builds the header, adapter and footer and then requests
 * the comment list unless comments are disallowed. Sending, deleting and liking also report back
 * through taskFinished, which edits mCommentArr and the counts in mHeaderObj in place and redraws.
 * A handler registered with NewPhaseMessageManager picks up comment-count changes made elsewhere
 * and flags a list reload for the next onResume.
 */
package com.zc.hsxy.teaching_center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself as the callback to every DataLoader request, so all results for info,
 * list, send, delete and like requests arrive in the single taskFinished switch.
 */
public class OnlineTeachingDetailActivity extends BaseActivity{

    /**
     * Inflated in initHeaderView only after the info request succeeds, so it is null before then;
     * setCommentNum relies on its own try/catch when the handler fires earlier.
     */
    private View mHeaderView;
    private PullToRefreshListView mListView;
    private CommentFooterView mFooterView;
    /**
     * Comment input bar, looked up in initHeaderView; callers null-check it because keyboard and
     * handler events can arrive before that runs.
     */
    private CommentSpecialView mCommentSpecialView;
    private ContentAdapter mListAdapter;
    /**
     * Comments from the latest list response, with a newly sent comment merged in by
     * insertStacktop; the adapter shows no more than three of them.
     */
    private JSONArray mCommentArr;
    /**
     * The "item" object of the info response. discussionNum, likes and likesStatus are rewritten
     * in it after each change, so the header is always redrawn from this object.
     */
    private JSONObject mHeaderObj;
    /**
     * Never changed in this class, so every list request asks for page 1 with 20 entries.
     */
    private int mPageNo = 1;
    /**
     * Reply target: while non-null, onSendClick posts a reply with resourceType "6" to
     * mCommentReplyId instead of a comment on the resource; both fields are cleared on input
     * reset, header tap and send result.
     */
    private String mCommentReplyUserId = null;
    private String mCommentReplyId = null;
    /**
     * Set when the user taps their own comment, before the confirm dialog, so the delete result
     * can find which row to drop.
     */
    private String mCommentDeleteId = null;

    /**
     * Background of the header's top bar; initHeaderView sets its alpha to START_ALPHA (0) so the
     * bar starts fully transparent.
     */
    private Drawable drawable;
    private static final int START_ALPHA = 0;
    private static final int END_ALPHA = 255;
    private int fadingHeight = 300;

    /**
     * Builds the empty screen, registers the count listener, then starts the info request whose
     * result drives the rest of the setup.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online_teaching_details);

        getNavibar().setVisibility(View.GONE);//隐藏标题栏

        initView();//初始化

        // Messages carry an Object[] in msg.obj; for what == 2, arrs[0] is the new comment count
        // as an Integer, which is written into the header and also flags a full list reload in
        // onResume.
        NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object [] arrs = (Object [])msg.obj;

                // Messages with no payload are ignored, so the cast of arrs[0] below only runs on
                // a non-empty array.
                if (arrs == null || arrs.length == 0) return;

                switch (msg.what) {
                    case 2:
                        mIsNeedRefreshComment = true;
                        int resource = (Integer) arrs[0];
                        if (mHeaderObj != null) {
                            try {
                                // JSONObject.put declares a checked JSONException, hence the try
                                // block even for a plain integer.
                                mHeaderObj.put("discussionNum", resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Safe to call even when mHeaderObj or mHeaderView is still null, because
                        // setCommentNum catches the resulting exception.
                        setCommentNum();
                        break;
                }
            }
        });

        // The handler is already registered at this point, so the removal in onDestroy still
        // matches even when no request is started.
        if (getIntent() == null) return;

        // The dialog stays up across the info request and the list request chained after it; it is
        // removed when the list result arrives, or in initListView when comments are disabled.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineTechInfo,
                DataLoader.getInstance().getEnrolGetEnrolParams(
                        getIntent().getStringExtra("id")), this);
    }

    /**
     * Only the list is looked up here; the header, input bar and footer depend on the info
     * response and are set up later.
     */
    private void initView() {
        mListView = (PullToRefreshListView)findViewById(R.id.pullto_listview);
    }

    /**
     * Runs once, from initListView, after mHeaderObj has been filled from the info response.
     */
    private void initHeaderView() {
        mHeaderView = View.inflate(this, R.layout.listcell_onlineteachingdetails_header, null);
        drawable = mHeaderView.findViewById(R.id.online_teaching_top_bar_layout).getBackground();
        // mutate() gives this view its own drawable state, so the alpha change does not leak into
        // other views that share the same background resource.
        drawable.mutate().setAlpha(START_ALPHA);
        mListView.addHeaderView(mHeaderView);
        // Tapping the header cancels any pending reply: the input is reset and the target cleared,
        // so the next send is a top-level comment.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mCommentSpecialView != null) {
                    mCommentSpecialView.resetCustomEditview(OnlineTeachingDetailActivity.this);
                    mCommentReplyUserId = null;
                    mCommentReplyId = null;
                }
            }
        });

        if (mHeaderObj != null) {
            //设置背景图
            ImageLoader.getInstance().displayImage(mHeaderObj.optString("cover"),
                    (ImageView)mHeaderView.findViewById(R.id.bg_iv),
                    ImageLoaderConfigs.displayImageOptionsBg);

            //设置标题
            ((TextView)mHeaderView.findViewById(R.id.textview_title))
                    .setText(mHeaderObj.optString("title"));

            //设置简介
            ((TextView)mHeaderView.findViewById(R.id.tv_introduce))
                    .setText(mHeaderObj.optString("introduce"));

            //设置点赞数
            ((TextView)mHeaderView.findViewById(R.id.tv_praise_num))
                    .setText("" + mHeaderObj.optInt("likes"));
            // The pressed like icon is used only when likesStatus exists and equals 1; a missing
            // key shows the plain icon.
            mHeaderView.findViewById(R.id.tv_praise)
                    .setBackgroundResource(
                            mHeaderObj.has("likesStatus") && mHeaderObj.optInt("likesStatus") == 1
                                    ? R.drawable.dicon_dianzan_per
                                    : R.drawable.dicon_dianzan);

            //设置评论数
            setCommentNum();
        }


        //评论框
        mCommentSpecialView = (CommentSpecialView)findViewById(R.id.view_comment_special);

        //判断是否需要显示评论框
        if (mHeaderObj != null && mHeaderObj.has("allowComment")
                && !mHeaderObj.optBoolean("allowComment")) {
            // Hidden only when allowComment is present and false; a missing key counts as allowed,
            // so both comment groups are shown.
            findViewById(R.id.group_comment_default).setVisibility(View.GONE);
            findViewById(R.id.group_comment_num).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
            findViewById(R.id.group_comment_num).setVisibility(View.VISIBLE);
        }


        //判断是否需要显示下载按钮
        if (mHeaderObj != null
                && mHeaderObj.has("allowDownLoad")
                && mHeaderObj.optInt("allowDownLoad") != 0
                && mHeaderObj.optString("url").length() != 0) {
            // Reached only when allowDownLoad is present and non-zero and url is non-empty; for
            // example allowDownLoad 1 with an empty url still hides the button.
            findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.download_layout).setVisibility(View.GONE);
        }


        // Tapping the collapsed comment bar moves focus into the real input field.
        findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mCommentSpecialView != null) {
                    mCommentSpecialView.requestFouce();
                }
            }
        });

        // The send button of the input bar is routed to onSendClick, which decides between a
        // comment and a reply.
        mCommentSpecialView.setOnSendListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onSendClick(v);
            }
        });

        // Whenever the input bar resets itself, the reply target is dropped so a later send cannot
        // reply to a stale comment.
        mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
            @Override public void onResetView() {
                mCommentReplyUserId = null;
                mCommentReplyId = null;
            }
        });
    }

    /**
     * Requires mHeaderObj to be non-null, because it reads resourceType below without a null
     * check; taskFinished calls it only after storing a non-null "item".
     */
    private void initListView() {

        initHeaderView();

        mListView.setAdapter(mListAdapter = new ContentAdapter() {
            @Override public int getCount() {
                // Caps the row count at three, for example 5 comments give 3 rows and 0 or a null
                // array give 0; setFooterViewStatu shows the footer when more exist.
                return mCommentArr != null && mCommentArr.length() > 0
                        ? mCommentArr.length() > 3 ? 3 : mCommentArr.length() : 0;
            }

            // Builds one comment as a single spannable line of the form "sender replies to
            // receiver: content", with each name a tappable span that carries that user's id.
            @Override public View getView(int position, View view, ViewGroup parent) {

                View layoutView = view;

                // Recycled rows keep their layout params, so these are set only when a row is
                // freshly inflated.
                if (layoutView == null) {
                    layoutView = View.inflate(OnlineTeachingDetailActivity.this,
                            R.layout.listcell_postdetails, null);

                    layoutView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT));
                }


                JSONObject object = mCommentArr.optJSONObject(position);

                // An entry that is not a JSON object is returned without binding any data.
                if (object == null) return layoutView;

                JSONObject fromObj = null;
                JSONObject toObj  = null;
                String fromName = null;
                String toName = null;

                if (object.has("fromUser")) {
                    fromObj = object.optJSONObject("fromUser");
                    fromName = fromObj != null ? fromObj.optString("nickName") : null;
                }
                // Comments without a fromUser object are not bound, because every later step needs
                // the sender's name and id.
                if (fromObj == null) return layoutView;

                if (object.has("toUser")) {
                    toObj = object.optJSONObject("toUser");
                    toName = toObj != null ? toObj.optString("nickName") : null;
                }

                SpannableString spannableString = null;
                // With a receiver, the three-argument reply format (sender, receiver, content) is
                // used; otherwise the two-argument format with only the sender.
                if (toObj != null) {
                    String content = String.format(
                            getResources().getString(R.string.comment_reply_more),
                            fromName, toName, object.optString("content"));
                    spannableString = new SpannableString(
                            EmojiUtils.getEmojiCharSequence(content));

                    // The same colour is given for normal and pressed text, plus a translucent
                    // black (alpha 90) background.
                    TouchableSpan touchableSpanValue =
                            new TouchableSpan(OnlineTeachingDetailActivity.this,
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(90, 0, 0, 0));
                    touchableSpanValue.setPressString(fromName);
                    touchableSpanValue.setPressUserId(fromObj.optString("id"));
                    // The sender span starts at the first occurrence of the name in the formatted
                    // text and ends at offset fromName.length().
                    spannableString.setSpan(touchableSpanValue,
                            content.toString().indexOf(fromName),
                            fromName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    touchableSpanValue =
                            new TouchableSpan(OnlineTeachingDetailActivity.this,
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(90, 0, 0, 0));
                    touchableSpanValue.setPressString(toName);
                    touchableSpanValue.setPressUserId(toObj.optString("id"));
                    // The receiver's name is searched from offset fromName.length(), so that
                    // identical names are not matched twice: for sender "Ann" and receiver "Ann",
                    // indexOf("Ann", 3) finds the second one.
                    spannableString.setSpan(touchableSpanValue,
                            content.toString().indexOf(toName, fromName.length()),
                            content.toString().indexOf(toName, fromName.length()) + toName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    String content = String.format(
                            getResources().getString(R.string.comment_reply), fromName,
                            object.optString("content"));
                    spannableString = new SpannableString(
                            EmojiUtils.getEmojiCharSequence(content));

                    TouchableSpan touchableSpanValue =
                            new TouchableSpan(OnlineTeachingDetailActivity.this,
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(255, 82, 107, 146),
                                    Color.argb(90, 0, 0, 0));
                    touchableSpanValue.setPressString(fromName);
                    touchableSpanValue.setPressUserId(fromObj.optString("id"));
                    spannableString.setSpan(touchableSpanValue,
                            content.toString().indexOf(fromName),
                            fromName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


                ((ConsumeTextView) layoutView.findViewById(R.id.textview_title))
                        .setText(spannableString, TextView.BufferType.SPANNABLE);
                ((ConsumeTextView) layoutView.findViewById(R.id.textview_title)).setMovementMethod(
                        ConsumeTextView.LocalLinkMovementMethod.getInstance());

                ((TextView)layoutView.findViewById(R.id.textview_date))
                        .setText(Utils.friendlyTime(OnlineTeachingDetailActivity.this,
                                object.optLong("createDate")));

                // The avatar is the sender's headImage, loaded with the round display options.
                ImageLoader.getInstance().displayImage(fromObj.optString("headImage"),
                        (ImageView)layoutView.findViewById(R.id.imageview),
                        ImageLoaderConfigs.displayImageOptionsRound);

                // Final copy, so the click listener below can read this row's comment object.
                final JSONObject commObj = object;
                layoutView.findViewById(R.id.group_imageview)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {

                                // Guests get a toast and the login screen instead of a profile
                                // page.
                                if (!DataLoader.getInstance().isLogin()) {
                                    Toast.makeText(OnlineTeachingDetailActivity.this,
                                            getResources().getString(R.string.login_notify),
                                            Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(OnlineTeachingDetailActivity.this,
                                            LoginActivity.class));

                                    overridePendingTransition(R.anim.push_bottom_in,
                                            R.anim.push_bottom_out);
                                }
                                else {

                                    String userId = null;
                                    try {
                                        // A missing fromUser makes optJSONObject return null and
                                        // the chained call throw; the catch leaves userId null, so
                                        // the tap does nothing.
                                        userId = commObj.optJSONObject("fromUser").optString("id");
                                    } catch (Exception e) { }

                                    if (userId == null) return;

                                    Intent intent = null;

                                    // The sender's id is compared with the logged-in user ignoring
                                    // case: a match opens the user's own account page, anything
                                    // else opens the other person's page with their id.
                                    if (userId.equalsIgnoreCase(
                                            DataLoader.getInstance().getHeaderUsetId())) {
                                        intent = new Intent(OnlineTeachingDetailActivity.this,
                                                MyAccountActivity.class);
                                    }
                                    else {
                                        intent = new Intent(OnlineTeachingDetailActivity.this,
                                                PersonPageActivity.class);
                                        intent.putExtra("id", userId);
                                    }
                                    startActivity(intent);
                                }
                            }
                        });

                // Taps on the comment text are handled by OnListCommentClick, which gets the
                // sender object, the comment id and the row position.
                layoutView.findViewById(R.id.group_content)
                        .setOnClickListener(new OnListCommentClick(fromObj,
                                object.optString("id"), position));

                return layoutView;
            }
        });

        mListView.setRemoreable(false);
        // Added after the adapter is set; addFooterView creates the footer only on its first call.
        addFooterView();

        if (mHeaderObj != null && mHeaderObj.has("allowComment")
                && !mHeaderObj.optBoolean("allowComment")) {
            // With comments disabled no list request follows, so the dialog opened in onCreate has
            // to be closed here.
            removeDialogCustom();
        }
        else {

            // Same parameters as the reload in onResume: the resource's type and id, page mPageNo,
            // page size "20".
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("resourceType", mHeaderObj.optString("resourceType"));
            params.put("resourceId", getIntent().getStringExtra("id"));
            params.put("pageNo", mPageNo);
            params.put("pageSize", "20");

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_DiscussListDiscussions, params,
                    OnlineTeachingDetailActivity.this);
        }
    }

    @Override public void onBackClick(View v) {
        // Closes this screen without any further state handling.
        this.finish();
    }

    public void onDownloadClick(View v) {
        // Only shows a fixed toast message; no download is started here.
        Toast.makeText(this, "下载按钮点击", Toast.LENGTH_SHORT).show();
    }

    public void onPlayClick(View v) {
        // Plays the resource by passing its url to VideoPlayActivity.
        VideoPlayActivity.startTargetActivity(this, mHeaderObj.optString("url"));
    }

    public void onPraiseClick(View v) {
        // Requests the opposite of the current status, for example likesStatus 1 sends 0 and a
        // missing status sends 1; no dialog is shown, and the header only changes when the result
        // arrives.
        int likeStatus =  mHeaderObj.optInt("likesStatus") == 1 ? 0 : 1;
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineTeach_ChangeLikes,
                DataLoader.getInstance().teachingOnlinePraise(
                        getIntent().getStringExtra("id"), likeStatus), this);
    }

    /**
     * Sends the typed text after three checks in order: logged in, network available, and at most
     * 300 characters. Any failed check returns before a request is made.
     */
    public void onSendClick(View v){
        if (!DataLoader.getInstance().isLogin()) {
            new AlertDialog.Builder(OnlineTeachingDetailActivity.this).setCancelable(false)
                    .setMessage(getResources().getString(R.string.login_notify))
                    .setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(
                                            new Intent(OnlineTeachingDetailActivity.this,
                                                    LoginActivity.class));
                                    overridePendingTransition(R.anim.push_bottom_in,
                                            R.anim.push_bottom_out);
                                }
                            }
                    ).setNegativeButton(getResources().getString(R.string.cancel), null).show();
            return;
        } else if (!Utils.isInternetAvaiable(OnlineTeachingDetailActivity.this)) {
            Toast.makeText(OnlineTeachingDetailActivity.this,
                    getResources().getString(R.string.internet_avaiable_false),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String content = mCommentSpecialView.getEditView().getText().toString();

        // Text of 301 characters or more is rejected with a toast; empty text is not checked here.
        if (content.length() > 300) {
            Toast.makeText(OnlineTeachingDetailActivity.this,
                    getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        showDialogCustom(1001);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // A pending reply target turns the post into a reply to that comment (type "6", id of the
        // comment); otherwise it is a comment on the resource itself.
        if (mCommentReplyUserId != null) {
            params.put("toUserId", mCommentReplyUserId);
            params.put("resourceType", "6");
            params.put("resourceId", mCommentReplyId);
        }
        else {
            params.put("resourceType", mHeaderObj.optString("resourceType"));
            params.put("resourceId", getIntent().getStringExtra("id"));
        }
        // Emoji in the text are converted by EmojiUtils.convertToUnicode before sending.
        params.put("content", EmojiUtils.convertToUnicode(content));

        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrMethod_DiscussSendDiscussion, params,
                OnlineTeachingDetailActivity.this);
    }

    /**
     * Click handler for a comment row. Tapping one of your own comments offers deletion; tapping
     * anyone else's comment starts a reply to it.
     */
    class OnListCommentClick implements View.OnClickListener {
        JSONObject obj;
        String     postId;
        int position;

        public OnListCommentClick(JSONObject obj, String postId, int position) {
            this.obj = obj;
            this.postId = postId;
            this.position = position;
        }

        @Override public void onClick(View v) {

            // Rows whose sender object is null do nothing.
            if (obj == null) return;

            String userId = DataLoader.getInstance().getHeaderUsetId();
            // A missing or empty logged-in user id means a guest, who is offered the login screen
            // instead.
            if (userId == null || userId.length() == 0) {
                new AlertDialog.Builder(OnlineTeachingDetailActivity.this).setCancelable(false)
                        .setMessage(getResources().getString(R.string.login_notify))
                        .setPositiveButton(getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(
                                                new Intent(OnlineTeachingDetailActivity.this,
                                                        LoginActivity.class));
                                        overridePendingTransition(R.anim.push_bottom_in,
                                                R.anim.push_bottom_out);
                                    }
                                }
                        ).setNegativeButton(getResources().getString(R.string.cancel), null).show();
                return;
            }

            // Your own comment: the id is stored first so that the delete result can find the row,
            // then deletion is confirmed in a dialog and the keyboard is hidden.
            if (obj.optString("id").equalsIgnoreCase(userId)) {
                //删除帖子回复
                mCommentDeleteId = postId;
                new AlertDialog.Builder(OnlineTeachingDetailActivity.this)
                        .setMessage(R.string.comment_detele)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                showDialogCustom(1001);
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("discussionId", postId);
                                DataLoader.getInstance().startTaskForResult(
                                        TaskType.TaskOrMethod_DiscussDeleteDiscussion, params,
                                        OnlineTeachingDetailActivity.this);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();

                if (mCommentSpecialView != null) {
                    mCommentSpecialView.hideKeyBoard(OnlineTeachingDetailActivity.this);
                }

                return;
            }

            // Someone else's comment becomes the reply target; the input gets focus, a hint naming
            // that user, and an empty text.
            mCommentReplyUserId = obj.optString("id");
            mCommentReplyId = postId;
            if (mCommentSpecialView != null) {
                mCommentSpecialView.requestFouce();
                mCommentSpecialView.setEditViewHint(String.format(
                        getResources().getString(R.string.custom_reply_user),
                        obj.optString("nickName")));
                mCommentSpecialView.setEditViewText("");
            }
        }
    }

    /**
     * The footer is created and added only once and starts hidden; setData is refreshed on every
     * call. resourceType must be an integer string here, because Integer.parseInt throws
     * otherwise.
     */
    private void addFooterView() {
        if (mFooterView == null) {
            mFooterView = new CommentFooterView(this);
            Utils.setViewStatus(mFooterView, View.GONE);
            if (mListView != null) {
                // Passing false makes the footer a non-selectable list item.
                mListView.addFooterView(mFooterView, null, false);
            }
        }
        mFooterView.setData(mHeaderObj, Integer.parseInt(mHeaderObj.optString("resourceType")));
    }

    private void setFooterViewStatu() {
        // Visible only when there are more comments than the three rows shown: 4 comments show it,
        // 3 hide it.
        if (mFooterView == null) return;
        if (mCommentArr != null && mCommentArr.length() > 3) {
            Utils.setViewStatus(mFooterView, View.VISIBLE);
        } else Utils.setViewStatus(mFooterView, View.GONE);
    }

    /**
     * Writes discussionNum, or 0 when it is missing, into the header label; the catch covers calls
     * made while the header view or header object is still null.
     */
    private void setCommentNum() {
        try {
            ((TextView)mHeaderView.findViewById(R.id.tv_comment_num))
                    .setText(String.format(getResources().getString(
                            R.string.unlinkage_info_comment_title),
                            "" + mHeaderObj.optInt("discussionNum", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null result or an Error, Exception or String result counts as a failure: the dialog is
     * closed and the message shown, before any task-specific handling.
     */
    @Override public void taskFinished(TaskType taskType, Object params, boolean parserSucc) {
        super.taskFinished(taskType, params, parserSucc);

        if (params == null) {
            removeDialogCustom();
            return;
        } else if (params instanceof Error) {
            removeDialogCustom();
            com.zc.hsxy.phaset.deals.Utils.alertDialogSetResultOK(
                    OnlineTeachingDetailActivity.this, ((Error)params).getMessage());
            return;
        } else if (params instanceof Exception) {
            removeDialogCustom();
            com.zc.hsxy.phaset.deals.Utils.alertDialogSetResultOK(
                    OnlineTeachingDetailActivity.this, ((Exception)params).getMessage());
            return;
        } else if (params instanceof String) {
            removeDialogCustom();
            com.zc.hsxy.phaset.deals.Utils.alertDialogSetResultOK(
                    OnlineTeachingDetailActivity.this, (String)params);
            return;
        }

        JSONObject dataObject = null;

        switch (taskType) {
            // An info result without "item" only closes the dialog, and the page stays empty.
            case TaskOrMethod_OnlineTechInfo:
                if (params instanceof JSONObject && ((JSONObject)params).has("item"))
                    mHeaderObj = ((JSONObject)params).optJSONObject("item");
                else {
                    removeDialogCustom();
                    return;
                }

                // The info request is made only in onCreate, so the header and adapter are built
                // once.
                initListView();
                break;
            case TaskOrMethod_DiscussListDiscussions:
                removeDialogCustom();
                if (params instanceof JSONObject) {
                    dataObject = (JSONObject) params;
                    if (dataObject.has("items")) {
                        // The response replaces the whole stored list, and EmojiUtils.replaceEmoji
                        // processes it in place before the redraw.
                        mCommentArr = dataObject.optJSONArray("items");
                        EmojiUtils.replaceEmoji(mCommentArr);
                    }
                }

                setFooterViewStatu();

                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            case TaskOrMethod_DiscussSendDiscussion:
                // The reply target is cleared on every successful send result, whether or not it
                // contains an item.
                mCommentReplyUserId = null;
                mCommentReplyId     = null;

                removeDialogCustom();
                if (params instanceof JSONObject) {
                    dataObject = (JSONObject) params;
                    if (dataObject.has("item")) {
                        JSONObject item = dataObject.optJSONObject("item");
                        EmojiUtils.replaceEmoji(item);
                        // The new comment is merged into the list by insertStacktop, and the count
                        // goes up by one, for example 7 becomes 8.
                        mCommentArr = DataLoader.getInstance().insertStacktop(mCommentArr, item);
                        try {
                            mHeaderObj.put("discussionNum",
                                    mHeaderObj.optInt("discussionNum", 0) + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setCommentNum();
                    }
                }

                if (mCommentSpecialView != null) {
                    // The input bar is reset after sending, which also triggers the reset
                    // listener.
                    mCommentSpecialView.resetCustomEditview(OnlineTeachingDetailActivity.this);
                }

                setFooterViewStatu();

                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }

                break;
            case TaskOrMethod_DiscussDeleteDiscussion:
                removeDialogCustom();

                // The stored comment's row is removed and the count lowered by one, with no new
                // request. An empty array skips both.
                if (mCommentArr != null && mCommentArr.length() > 0) {
                    // Scans for the first row whose id matches mCommentDeleteId; if none matches,
                    // the array is left unchanged but the count below is still lowered.
                    for (int i = 0; i < mCommentArr.length(); i++) {
                        JSONObject row = mCommentArr.optJSONObject(i);
                        if (row != null && row.optString("id").equals(mCommentDeleteId)) {
                            Utils.removeIndex(mCommentArr, i);
                            break;
                        }
                    }

                    try {
                        // The stored count goes down by one, for example 8 becomes 7, and
                        // setCommentNum redraws it.
                        mHeaderObj.put("discussionNum",
                                mHeaderObj.optInt("discussionNum", 0) - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setCommentNum();
                }

                setFooterViewStatu();

                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            case TaskOrMethod_OnlineTeach_ChangeLikes:
                // The status is flipped locally, while the count comes from likesNum in the
                // response, with negative values clamped to 0 (for example -1 shows 0).
                if (params instanceof JSONObject && mHeaderObj != null) {
                    try {
                        if (mHeaderObj.optInt("likesStatus") == 1)
                            mHeaderObj.put("likesStatus", 0);
                        else
                            mHeaderObj.put("likesStatus", 1);

                        int likesNum = ((JSONObject) params).optInt("likesNum");
                        likesNum = likesNum < 0 ? 0 : likesNum;

                        mHeaderObj.put("likes", likesNum);

                        mHeaderView.findViewById(R.id.tv_praise)
                                .setBackgroundResource(
                                        mHeaderObj.optInt("likesStatus") == 1
                                                ? R.drawable.dicon_dianzan_per
                                                : R.drawable.dicon_dianzan);

                        ((TextView)mHeaderView.findViewById(R.id.tv_praise_num))
                                .setText("" + likesNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Keeps the input bar in step with the soft keyboard: shown with the keyboard, and reset and
     * hidden when the keyboard closes, unless the emoji panel is open, in which case the bar is
     * shown.
     */
    @Override protected void onGlobalChange(boolean isSoftInputShow) {
        super.onGlobalChange(isSoftInputShow);
        if (isSoftInputShow) {
            // View_nav_buffle is shown and hidden together with the input bar in every branch.
            if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE) {
                mCommentSpecialView.setVisibility(View.VISIBLE);
                findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
            }
        }
        else {
            if (mCommentSpecialView != null) {
                // A keyboard that closes while the emoji panel is open means the panel took its
                // place, so the bar must stay visible rather than being reset.
                if (!mCommentSpecialView.isEmojiShow()) {
                    if (mCommentSpecialView.getVisibility() == View.VISIBLE) {
                        try {
                            mCommentSpecialView.resetCustomEditview(
                                    OnlineTeachingDetailActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCommentSpecialView.setVisibility(View.GONE);
                        findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
                    }
                } else if (mCommentSpecialView.getVisibility() == View.GONE) {
                    mCommentSpecialView.setVisibility(View.VISIBLE);
                    findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Reloads the comment list once per flag set by the count handler; the flag is cleared
        // before the request, and nothing happens until the header object exists.
        if (mIsNeedRefreshComment && mHeaderObj != null) {
            mIsNeedRefreshComment = false;
            showDialogCustom(1001);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("resourceType", mHeaderObj.optString("resourceType"));
            params.put("resourceId", getIntent().getStringExtra("id"));
            params.put("pageNo", mPageNo);
            params.put("pageSize", "20");

            DataLoader.getInstance().startTaskForResult(
                    TaskType.TaskOrMethod_DiscussListDiscussions, params,
                    OnlineTeachingDetailActivity.this);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same handler that onCreate registered, so no count messages reach this
        // activity after it is destroyed.
        NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
    }
}
