/*
 * Shows a paged list of group-buy items under a banner header, loading 20 items per page through
 * DataLoader and drawing each JSON item in a recycled row. Pull-to-refresh resets to page 1 and
 * replaces the list, while load-more moves to the next page and appends to it. Both requests
 * report back to taskFinished, which stops the list's loading state, shows a toast for failures,
 * decides whether another page can be loaded and refreshes the adapter. mDataList is shared by the
 * adapter and taskFinished, and mPageNo and mIsReadmore carry the paging state from each request
 * to its result.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：团购
 * */
public class GroupBuyListActivity extends ListViewPullActivity {

    private Context mContext;
    /**
     * Null until the first list result arrives; the adapter reports zero rows and null items while
     * it is null.
     */
    private JSONArray mDataList;
    private BannerView mBanner;
    /**
     * 1-based page number sent with each request; a failed load-more steps it back in
     * taskFinished.
     */
    private int mPageNo = 1;
    /**
     * True from a load-more request until its result, and it chooses between appending and
     * replacing in taskFinished.
     */
    private boolean mIsReadmore = false;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered with
     * EventManager.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setTitleText(R.string.groupbuying);

        // 添加轮播图
        mBanner = new BannerView(mContext);
        // The banner is one of the two header rows that OnItemClickListener subtracts from the
        // tapped position.
        mListView.addHeaderView(mBanner);

        // 获取列表数据
        mListView.startRefresh();

        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int w = msg.what;
            }
        });
    }

    @Override
    public void getAdapter() {
        // Inflates each row once and keeps its child views in a ViewHolder tag, then binds image,
        // name, digest and price from the JSON item at that position.
        mListAdapter = new ContentAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_buy_list,
                            null);
                    holder = new ViewHolder();
                    holder.mIvImg = (ImageView) convertView.findViewById(R.id.image_iv);
                    holder.mTvTitle = (TextView) convertView.findViewById(R.id.titlebar_tv);
                    holder.mTvInfo = (TextView) convertView.findViewById(R.id.infor_tv);
                    holder.mTvPrice = (TextView) convertView.findViewById(R.id.price_tv);
                    holder.mVLine = convertView.findViewById(R.id.bottomline);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.getInstance().displayImage(
                        mDataList.optJSONObject(position).optString("image"), holder.mIvImg,
                        ImageLoaderConfigs.displayImageOptionsBg);
                holder.mTvTitle.setText(mDataList.optJSONObject(position).optString("name"));
                holder.mTvInfo.setText(mDataList.optJSONObject(position).optString("digest"));
                // An item with a detailNumber of 3 uses price_pattern, and one with 1 or no
                // detailNumber (optInt gives 0) uses price_pattern2; both format minPrice through
                // Utils.doubleTransOne.
                if(mDataList.optJSONObject(position).optInt("detailNumber")>1){
                    holder.mTvPrice.setText(String.format(getString(R.string.price_pattern),Utils.doubleTransOne(mDataList.optJSONObject(position).optDouble("minPrice"))));
                }else{
                    holder.mTvPrice.setText(String.format(getString(R.string.price_pattern2),Utils.doubleTransOne(mDataList.optJSONObject(position).optDouble("minPrice"))));
                }
                // 最后一项隐藏分割线，复用的视图需恢复显示
                if (position == mDataList.length() - 1) {
                    holder.mVLine.setVisibility(View.GONE);
                } else {
                    holder.mVLine.setVisibility(View.VISIBLE);
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // Rows have no stable ids, so the position serves as the id.
                return position;
            }

            @Override
            public Object getItem(int position) {
                if (mDataList != null) {
                    return mDataList.optJSONObject(position);
                }
                return null;
            }

            @Override
            public int getCount() {
                // Returning 0 while mDataList is null lets the list be drawn before any data has
                // loaded.
                if (mDataList != null) {
                    return mDataList.length();
                }
                return 0;
            }

        };
    }

    @Override
    public void getHeaderView() {

    }

    /**
     * Stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView mIvImg;
        TextView mTvTitle;
        TextView mTvInfo;
        TextView mTvPrice;
        View mVLine;
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, GroupBuyDetailActivity.class);
        if (mListAdapter != null) {
            // 减去下拉头和轮播图头部
            position -= 2;
            // Tapping the first item arrives as position 2 and becomes index 0; a header tap gives
            // a negative index, for which optJSONObject returns null, so the detail screen opens
            // without an id extra.
            JSONObject obj = (JSONObject) mListAdapter.getItem(position);
            if (obj != null) {
                // The id comes as a JSON string and is parsed to the long the detail screen
                // receives.
                intent.putExtra("id", Long.parseLong(obj.optString("id")));
            }
        }
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    @Override
    public void OnRefreshListener() {
        // Clearing the flag makes the coming result replace mDataList instead of appending to it.
        mPageNo = 1;
        mIsReadmore = false;
        DataLoader instance = DataLoader.getInstance();
        // The page size of 20 must match the "more than 19" check in taskFinished.
        instance.startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetActivityList,
                instance.getGroupBuyingListParams(mPageNo, 20), GroupBuyListActivity.this);

    }

    @Override
    public void OnRemoreListener() {
        // Incremented before the request so the result belongs to the new page.
        mPageNo++;
        mIsReadmore = true;
        DataLoader instance = DataLoader.getInstance();
        instance.startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetActivityList,
                instance.getGroupBuyingListParams(mPageNo, 20), GroupBuyListActivity.this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean rval) {
        super.taskFinished(taskType, result, rval);
        
        if (mListView != null) {
            // Called before the null check so the loading indicator stops even when no result
            // arrives.
            mListView.complete();
        }
        if (result == null) {
            return;
        }
        
        // Error, Exception and String results only show a toast and return. The list stays as it
        // was, and a failed load-more gives back its page number.
        if (mIsReadmore && taskType == TaskType.TaskOrMethod_GroupBuyingGetActivityList
                && (result instanceof Error || result instanceof Exception || result instanceof String)) {
            mPageNo--;
            mIsReadmore = false;
        }
        if (result instanceof Error) {
            Error error = (Error) result;
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (result instanceof Exception) {
            Exception error = (Exception) result;
            Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (result instanceof String) {
            String str = (String) result;
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
            return;
        }
        
        switch (taskType) {
            case TaskOrMethod_GroupBuyingGetActivityList:
                if (result instanceof JSONObject) {
                    JSONObject data = (JSONObject) result;
                    
                    // 获取列表数据
                    if (data.has("items")) {
                        JSONArray array = data.optJSONArray("items");
                        // 获取的数据满一页时支持加载更多，反之不支持
                        if (array != null && array.length() > 19) { // limit=20
                            mListView.setRemoreable(true);
                        } else {
                            mListView.setRemoreable(false);
                        }
                        if (mIsReadmore) {
                            mIsReadmore = false;
                            // Load-more appends the new page to the rows already shown; a refresh
                            // replaces them all.
                            mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
                        } else {
                            mDataList = array;
                        }
                    } else {
                        // With no "items" key, mDataList keeps its previous rows and no further
                        // pages are offered.
                        mListView.setRemoreable(false);
                    }
                    // 设置轮播图数据
                    if (data.has("banner")) {
                        // The banner is reset on each list response that carries a "banner" array,
                        // refresh or load-more.
                        mBanner.setData(data.optJSONArray("banner"), null);
                        mBanner.setType(3);
                    }
                } else {
                    mListView.setRemoreable(false);
                }
                // 刷新列表
                if (mListAdapter != null) {
                    // Notified even when the response had no items, so the rows shown match
                    // mDataList.
                    mListAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

}
