/*
 * Shows a "more recommendations" goods list. onCreate registers the screen with the application,
 * loads the layout and requests the goods list for the intent's "showType", which defaults to 1.
 * taskFinished puts the response's "item" array into mItemArr and the adapter, and switches
 * between the list and a no-data view. A tap reported by the adapter's own callback reads mItemArr
 * by index and opens the goods details.
 */
package com.zc.hsxy.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.mall.adapter.GoodsMoreAdapter;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多推荐
 * 
 */
public class GoodsRecommendMoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GoodsMoreAdapter.itemOnclickListener {
    private PullToRefreshListView mListView;

    private JSONArray mItemArr ;

    public static Boolean isGridView = true;

    private GoodsMoreAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PlatformApp) getApplication()).addActivityStore(this);
        // Clears the base screen's content before this layout is set.
        mMainLayout.removeAllViews();
        setContentView(R.layout.activity_goods_recommend_more);
        initView();
        // Loading dialog 1001 is closed in taskFinished for every result.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(
                TaskType.TaskOrderMethod_CustomgoodsGoodsList,
                DataLoader.getInstance().getMoreGoodsListParams(getIntent().getIntExtra("showType", 1)), this);

    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.app_list);
        TextView drls = (TextView) findViewById(R.id.details_list);
        drls.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.main_left).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setRemoreable(false);
        // mItemArr is still null here, so the adapter starts empty until taskFinished passes data
        // in.
        mAdapter = new GoodsMoreAdapter(mItemArr, this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnitemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_left:
            finish();
            break;

        case R.id.store_back:
            finish();
            break;
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isCancel) {
        super.taskFinished(taskType, result, isCancel);
        // Closed before any early return so the dialog never stays open.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
        case TaskOrderMethod_CustomgoodsGoodsList:
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                // A response without "item" changes neither the list nor the no-data view.
                if (json.has("item")) {
                	mItemArr = json.optJSONArray("item") ;
                	if(mItemArr!=null && mItemArr.length()>0 && mItemArr.length()==0)
                	{
                		Toast.makeText(this, getResources().getString(R.string.goods_search_null), Toast.LENGTH_SHORT).show();
                	}
                    mAdapter.setData(mItemArr , "");
                    mAdapter.notifyDataSetChanged();
                    // A missing or empty array shows the no-data view and hides the list;
                    // otherwise the reverse.
                    if(mItemArr==null || mItemArr.length()==0)
                    {
                    	findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    	mListView.setVisibility(View.INVISIBLE) ;
                    }else
                    {
                    	findViewById(R.id.noData).setVisibility(View.GONE);
                    	mListView.setVisibility(View.VISIBLE) ;
                    }
                }
            }
            break;
        }

    }

    /**
     * Sets the opacity of the whole window, from 1.0 for opaque down to 0.0 for fully transparent.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Turns null into an empty string and returns other values as they are.
     */
    public String parseData(String data) {
        if (data != null) {
            return data;
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((PlatformApp) getApplication()).removeActivityStore(this);
    }

    /**
     * Row taps are handled through the adapter's callback below instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * index is a position in mItemArr; optJSONObject returns null when it is out of range, and no
     * screen opens then.
     */
    @Override
    public void onItemClick(View v, int index) {
    	if(mItemArr==null || mItemArr.length()==0)
    	{
    		return ;
    	}
		JSONObject obj = mItemArr.optJSONObject(index);
		if(obj!=null)
		{
			Intent it = new Intent(GoodsRecommendMoreActivity.this, StoreGoodsMoreDetailsActivity.class);
			it.putExtra("shopId", obj.optString("goodId"));
			// Passes the cart count saved in preferences.
			it.putExtra("count", SharedPreferenceHandler.getShopcarNum(this)) ;
			// Sends 0 when the item has no advertId.
			it.putExtra("advertId", obj.optLong("advertId"));
			startActivity(it);
		}
    }
}
