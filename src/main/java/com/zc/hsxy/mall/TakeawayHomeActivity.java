/*
 * Loads the takeaway home data on each pull-refresh and feeds it to a header view placed above the
 * list. refreshListener starts the request with this activity as the callback, and the answer
 * returns through taskFinished. taskFinished resets the cached arrays, reads each known key from
 * the response and decides which header top views to show. It then passes every array to the
 * header, including null ones, and asks the list adapter to redraw. The header stays hidden until
 * the first load that is not flagged as an error.
 */
package com.zc.hsxy.mall;

import android.os.Bundle;
import android.view.View;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.mall.view.TakeawayHeaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeawayHomeActivity extends MallPullBaseActivity implements View.OnClickListener {

    /**
     * Created and added to the list in getHeaderView; every later access checks it for null.
     */
    TakeawayHeaderView mTakeawayHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshListener() {
        // Sends no parameters; the response is delivered to taskFinished on this activity.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeFoodArea, null, this);
    }


    @Override
    protected void getHeaderView() {
        mTakeawayHeaderView = new TakeawayHeaderView(this);
        // Stays GONE until taskFinished handles a food-area result that is not flagged as an
        // error.
        mTakeawayHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mTakeawayHeaderView);
    }

    // 数据缓存对象
    JSONObject mDataObj;
    /**
     * Each array is filled from one response key. The keys are case-sensitive and mixed: "banner",
     * "hotShopType" and "goodType" start lowercase, while "HotShopList" and "CustomGoodsList"
     * start uppercase.
     */
    JSONArray mBannerList;
    JSONArray mHotShopType;
    JSONArray mHotShopList;
    JSONArray mCustomGoodsList;
    JSONArray mGoodsType;

    public void taskFinished(TaskType taskType, Object result, boolean isTaskLevel) {
        super.taskFinished(taskType, result, isTaskLevel);
        // On an error the previous arrays and the header content are left unchanged.
        if (mTask_error)
            return;
        switch (taskType) {
            case TaskOrderMethod_MallHomeFoodArea:
                if (mTakeawayHeaderView != null && mTakeawayHeaderView.getVisibility() == View.GONE) {
                    mTakeawayHeaderView.setVisibility(View.VISIBLE);
                }
                // Clearing first means a key missing from the new response leaves its field null
                // instead of keeping the previous value. mDataObj is not reset here.
                clearData();
                if (result instanceof JSONObject) {
                    mDataObj = (JSONObject) result;
                    if (mDataObj.has("banner")) {
                        mBannerList = mDataObj.optJSONArray("banner");
                    }
                    if (mDataObj.has("hotShopType")) {
                        mHotShopType = mDataObj.optJSONArray("hotShopType");
                    }
                    if (mDataObj.has("HotShopList")) {
                        mHotShopList = mDataObj.optJSONArray("HotShopList");
                    }
                    if (mDataObj.has("CustomGoodsList")) {
                        mCustomGoodsList = mDataObj.optJSONArray("CustomGoodsList");
                    }
                    if (mDataObj.has("goodType")) {
                        mGoodsType = mDataObj.optJSONArray("goodType");
                    }
                }
                if (mTakeawayHeaderView != null) {
                    // The hot shop top view shows only when banner and hot shop types are both
                    // empty. The custom goods top view shows only when the hot shop list is empty
                    // too.
                    if (mBannerList == null || mBannerList.length() <= 0) {
                        if (mHotShopType == null || mHotShopType.length() <= 0) {
                            mTakeawayHeaderView.setHotShopViewTopViewVisible(true);
                            if (mHotShopList == null || mHotShopList.length() <= 0) {
                                mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(true);
                            } else {
                                mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(false);
                            }
                        } else {
                            // For example, with banner empty and hotShopType holding two entries,
                            // neither top view shows.
                            mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                            mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(false);
                        }
                    } else {
                        mTakeawayHeaderView.setHotShopViewTopViewVisible(false);
                        mTakeawayHeaderView.setCustomGoodsViewTopViewVisible(false);
                    }
                    // The setters run even when an array is null, so each header section receives
                    // null for keys the response lacked.
                    mTakeawayHeaderView.setBannerList(mBannerList, mGoodsType);
                    mTakeawayHeaderView.setHotShopType(mHotShopType);
                    mTakeawayHeaderView.setHotShopList(mHotShopList);
                    mTakeawayHeaderView.setCustomGoodsView(mCustomGoodsList, mDataObj.optString("CustomTypeName"));
                }
                // A failed cast or a failed refresh is only logged, and the break still runs.
                try {
                    if (mListView != null && mListView.getAdapter() != null) {
                        ((ContentAdapter) mListView.getAdapter()).notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void clearData() {
        mBannerList = null;
        mHotShopType = null;
        mHotShopList = null;
        mCustomGoodsList = null;
        mGoodsType = null;
    }

    @Override
    public void onClick(View v) {
    }
}
