/*
 * Shows a paged list of one goods item's evaluations, each row with author, star grade, text,
 * time, replies and an image grid. A pull-to-refresh or load-more gesture sends a request built
 * from the intent's "goodsId" and the current page. The answer comes back through onTaskResult,
 * which replaces or extends the shared comments array and tells the adapter to redraw. The
 * pageIndex and appendMode fields are set by the listener just before each request and read when
 * its result arrives. The first request is fired by startRefresh at the end of setupListView.
 */
package com.zc.hsxy.store;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.priledor.photoview.PhotoPreviewDialog;
import com.model.ImageOptions;
import com.model.RequestManager;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.BaseGridAdapter;
import com.util.CommonUtils;
import com.util.StaticGridView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.store.widget.ReplyItemView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreGoodsCommentListActivity extends BaseActivity {
    LinearLayout starLayout;
    ImageView[] gradeStars;
    ImageView[] tagImages;
    private PullToRefreshListView pullListView;
    private BaseGridAdapter adapter;

    /**
     * Rows shown by the list adapter. It is null until the first successful response, replaced on
     * refresh and extended on load-more.
     */
    private JSONArray comments;
    /**
     * One-based page number sent with each request. It is advanced before a load-more and stepped
     * back if that request fails.
     */
    int pageIndex = 1;
    /**
     * Tells onTaskResult whether the arriving page extends the list or replaces it.
     */
    boolean appendMode = false;
    private LinearLayout bottomLayout;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for inflating reply rows inside the adapter.
        context = this;
        ((PlatformApp) getApplication()).registerActivity(this);
        setContentView(R.layout.store_goods_comment);
        setTitleRes(R.string.stores_goods_comment);
        // Besides wiring the list, this ends by starting a refresh, so the first page is requested
        // here.
        setupListView();

    }


    private void setupListView() {
        gradeStars = new ImageView[5];
        tagImages = new ImageView[3];
        pullListView = (PullToRefreshListView) findViewById(R.id.pullToListView_goods_comment);
        pullListView.setAdapter(adapter = new BaseGridAdapter() {
            @Override
            public int getCount() {
                // Before any data arrives the list is empty rather than failing on a null array.
                return comments != null ? comments.length() : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every part of a row that can differ between comments is
                // reset below.
                if (convertView == null)
                    convertView = LayoutInflater.from(StoreGoodsCommentListActivity.this).inflate(R.layout.store_goods_comment_item, null);
                JSONObject jsonObject = comments.optJSONObject(position);
                if (jsonObject == null)
                    return convertView;

                starLayout = (LinearLayout) convertView.findViewById(R.id.store_comment_layout);
                String author = jsonObject.optString("nickName");
                // Long nicknames are cut: a 15-character name becomes its first 12 characters plus
                // "...", while one of 12 or fewer is shown whole.
                if (!CommonUtils.isEmpty(author) && author.length() > 12)
                    author = author.substring(0, 12) + "...";
                ((TextView) convertView.findViewById(R.id.store_comment_author)).setText(author);

                // A missing "evaluate" gives 0, so every star shows the unlit image.
                int grade = jsonObject.optInt("evaluate");
                // Children at index below the grade get the lit image; with grade 3 and five
                // stars, indexes 0 to 2 are lit and 3 to 4 are not.
                for (int k = 0; k < starLayout.getChildCount(); k++) {
                    View star = starLayout.getChildAt(k);
                    if (k < grade) {
                        star.setBackgroundResource(R.drawable.icon_grade_pre);
                    } else {
                        star.setBackgroundResource(R.drawable.icon_grade_nor);
                    }
                }

                ((TextView) convertView.findViewById(R.id.store_goods_coommen)).setText(comments.optJSONObject(position).optString("content"));
                ((TextView) convertView.findViewById(R.id.store_goods_coomment_creattime)).setText(""
                        + formatTime(comments.optJSONObject(position).optLong("createDate")));

                //设置回复
                LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply_list);
                // Without clearing, a recycled row would keep the replies of the comment it showed
                // before.
                replyLayout.removeAllViews();
                if (jsonObject.has("replyList")) {
                    JSONArray replyLists = jsonObject.optJSONArray("replyList");
                    int rsize = replyLists.length();
                    if (rsize > 0) {
                        ReplyItemView[] replyItems = new ReplyItemView[rsize];

                        // Each reply adds a divider line followed by a ReplyItemView that carries
                        // the comment's own nickName, the reply content and the formatted reply
                        // time.
                        for (int k = 0; k < replyItems.length; k++) {
                            // A reply without "content" throws here after its divider is already
                            // added; the exception is caught per reply and the loop goes on.
                            try {
                                View v = LayoutInflater.from(context).inflate(R.layout.line2, null);
                                replyLayout.addView(v);

                                JSONObject reply = replyLists.getJSONObject(k);
                                replyItems[k] = new ReplyItemView(context, jsonObject.optString("nickName"),
                                        reply.getString("content"), "" + formatTime(reply.optLong("createDate")));
                                replyLayout.addView(replyItems[k]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                //设置图片
                if (jsonObject.has("images")) {
                    final JSONArray images = comments.optJSONObject(position).optJSONArray("images");
                    StaticGridView imgGrid = (StaticGridView) convertView.findViewById(R.id.gridpic);
                    // Made visible again because a recycled row may have had the grid hidden by
                    // the else branch.
                    imgGrid.setVisibility(View.VISIBLE);
                    imgGrid.setAdapter(new BaseGridAdapter() {
                        @Override
                        public int getCount() {
                            // The grid is empty when the "images" value is not an array.
                            return images != null && images.length() > 0 ? images.length() : 0;
                        }

                        @Override
                        public View getView(int position, View convertView, final ViewGroup parent) {
                            View converview = convertView;
                            // Size is set only for a freshly inflated cell; a recycled cell keeps
                            // the layout parameters it already has.
                            if (convertView == null) {
                                converview = View.inflate(StoreGoodsCommentListActivity.this, R.layout.listcell_store_comment_image, null);
                                // Square cells one fifth of the screen wide, less 7dp; on a 1080px
                                // screen where 7dp is 21px, each side is 216 − 21 = 195px.
                                int width = CommonUtils.getScreenWidth(StoreGoodsCommentListActivity.this) / 5 - CommonUtils.dp2px(StoreGoodsCommentListActivity.this, 7.0F);
                                AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
                                converview.setLayoutParams(param);
                            }
                            JSONObject jsonObject = images.optJSONObject(position);
                            if (jsonObject != null) {
                                ImageLoader.getInstance().displayImage(jsonObject.optString("path"),
                                        (ImageView) converview.findViewById(R.id.imageview), ImageOptions.defaultOptions);
                            }
                            return converview;
                        }
                    });
                    imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (images != null && images.length() != 0) {
                                // The preview opens at the tapped index and receives the whole
                                // image array, so the user can move between this comment's images.
                                PhotoPreviewDialog dialog = new PhotoPreviewDialog(StoreGoodsCommentListActivity.this, position);
                                dialog.setImages(images);
                                dialog.showFrom(view);
                            }

                        }
                    });
                } else {
                    View imgGrid = convertView.findViewById(R.id.gridpic);
                    imgGrid.setVisibility(View.GONE);
                }

                return convertView;
            }
        });


        pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 and asks for the result to replace the
                // list.
                pageIndex = 1;
                appendMode = false;
                RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_Goods_GoodsEvaluate,
                        RequestManager.getInstance().buildGoodsEvaluateParams(getIntent().getStringExtra("goodsId"), pageIndex), StoreGoodsCommentListActivity.this);
            }
        });
        pullListView.setOnRemoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before sending; onTaskResult undoes this if the request
                // fails.
                pageIndex++;
                appendMode = true;
                RequestManager.getInstance().sendRequest(TaskType.TaskOrMethod_Goods_GoodsEvaluate,
                        RequestManager.getInstance().buildGoodsEvaluateParams(getIntent().getStringExtra("goodsId"), pageIndex), StoreGoodsCommentListActivity.this);
            }
        });
        // Load-more stays off until a response shows a full page.
        pullListView.setRemoreable(false);
        pullListView.startRefresh();
    }

    /**
     * Formats a millisecond timestamp in the device's default time zone; a new formatter is made
     * on each call.
     */
    public static String formatTime(long a) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return fmt.format(new Date(a));
    }

    @Override
    public void onTaskResult(TaskType taskType, Object result, boolean success) {
        super.onTaskResult(taskType, result, success);

        // The refresh indicator is stopped for every result, whatever its type or outcome.
        if (pullListView != null)
            pullListView.onRefreshComplete();

        if (result == null)
            return;

        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            // A failed load-more steps the page back: if page 2 fails, pageIndex returns to 1, so
            // the next load-more asks for page 2 again.
            if (taskType == TaskType.TaskOrMethod_Goods_GoodsEvaluate && appendMode) {
                appendMode = false;
                pageIndex--;
            }
        } else {
            switch (taskType) {
                case TaskOrMethod_Goods_GoodsEvaluate:
                    // A reply without "items" turns load-more off and leaves the current list
                    // unchanged.
                    if (!(result instanceof JSONObject) || !((JSONObject) result).has("items")) {
                        pullListView.setRemoreable(false);
                        return;
                    }
                    JSONArray data = ((JSONObject) result).optJSONArray("items");
                    // A page of 20 or more items enables load-more; a shorter page is treated as
                    // the last one.
                    if (data != null && data.length() > 19)
                        pullListView.setRemoreable(true);
                    else
                        pullListView.setRemoreable(false);

                    if (appendMode) {
                        appendMode = false;
                        // The new page is joined after the rows already held and replaces the
                        // comments reference.
                        comments = RequestManager.getInstance().appendArray(comments, data);
                    } else {
                        comments = data;
                    }
                    // The title shows the response's "total", for example "(37)" when total is 37,
                    // or "(0)" when total is missing; an empty list shows the plain title.
                    if (comments == null || comments.length() == 0)
                        setTitleRes(R.string.stores_goods_comment);
                    else
                        setTitleText(getResources().getString(R.string.stores_goods_comment) + "("
                                + ((JSONObject) result).optInt("total", 0) + ")");
                    // The adapter reads comments on each redraw, so notifying it is enough to show
                    // the new rows.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so the application no longer holds this
        // activity.
        super.onDestroy();
        ((PlatformApp) getApplication()).unregisterActivity(this);
    }


}
