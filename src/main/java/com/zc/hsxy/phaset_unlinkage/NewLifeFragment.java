/*
 * Hosts the life page: a pull-to-refresh list whose header shows home data, with top-bar buttons
 * for the cart and search. Each refresh asks DataLoader for TaskOrderMethod_MallHomeNewHome with
 * this fragment as the receiver. taskFinished then stops the refresh, toasts any failure, and
 * otherwise caches the cart count, broadcasts it and hands the JSON to the header. The updataForce
 * flag lets an event that arrives while the page is away trigger one more refresh on the next
 * onResume.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.ContentAdapter;
import com.zc.hsxy.R;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.json.JSONObject;

/**
 * 生活
 */
public class NewLifeFragment extends EventFragment implements View.OnClickListener {
    private Context mContext;
    private NewLifeHeader mHeader;

    @Override
    protected void eventHandle(EventMessage event) {
        // Event type 2 loads data at once and also sets updataForce, so onResume refreshes again
        // when the page returns.
        if (event.getType() == 2) {
            refreshDataSource();
            updataForce = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // setContentView has to run before the lookups below, because they search mMainLayout.
        setContentView(R.layout.fragment_unlinkage_life);

        View view = mMainLayout.findViewById(R.id.group_topbar);
        view.findViewById(R.id.group_shopcar_num).setOnClickListener(this);
        view.findViewById(R.id.group_shop_search).setOnClickListener(this);
        initListView();
    }

    //初始化listview
    private void initListView() {
        mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDataSource();
            }
        });
        // The page content lives in this header, which taskFinished fills after each load; the
        // list body comes from ContentAdapter.
        mHeader = new NewLifeHeader(mContext);
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(new ContentAdapter());
        mListView.setRemoreable(false);
        // Starts a refresh right away so the page loads on creation. The refresh listener above
        // routes pulls to refreshDataSource.
        mListView.startRefresh();
    }

    //设置购物车角标
    private void setShopCarNum() {
        if (null != mMainLayout) {
            // The badge is hidden when the user is logged out or the cached count is 0; otherwise
            // it shows the cached count. It reads SharedPreferenceHandler, so it reflects the last
            // saved count.
            if (!DataLoader.getInstance().isLogin() || SharedPreferenceHandler.getShopcarNum(mActivity) == 0) {
                try {
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
                    ((TextView) mMainLayout.findViewById(R.id.tv_shopcar_num))
                            .setText(SharedPreferenceHandler.getShopcarNum(mActivity) + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 刷新附近便利店和校园集市数据
     */
    public void refreshEasyBuyAndUseMarket() {
        mListView.startRefresh();
    }

    public void refreshDataSource() {
        // The result comes back asynchronously through taskFinished with this same task type.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrderMethod_MallHomeNewHome,
                null, NewLifeFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setShopCarNum();

        if (updataForce) {
            // The flag is cleared before refreshing, so one event causes exactly one extra refresh
            // here.
            updataForce = false;
            mListView.startRefresh();
        }
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean fromCash) {
        super.taskFinished(type, result, fromCash);
        if (mListView != null) {
            // The refresh indicator is stopped on every outcome, including null and failure
            // results.
            mListView.complete();
        }
        this.removeDialogCustom();
        if (null == result) {
            return;
        }

        try {
            // Exception, Error and String results count as failures: their message is toasted and
            // the rest of the method is skipped.
            if (result instanceof Exception) {
                Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } else if (result instanceof Error) {
                Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
                return;
            } else if (result instanceof String) {
                Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (type == TaskType.TaskOrderMethod_MallHomeNewHome) {
            if (result instanceof JSONObject) {
                JSONObject json = (JSONObject) result;
                //缓存购物车数量
                SharedPreferenceHandler.saveShopcarNum(mActivity, json.optInt("count", 0));
                // Broadcasts the same count as message type 3 for other listeners.
                NewPhaseMessageManager.getInstance().sendMessage(3,
                        json.optInt("count", 0));
                mHeader.setData(json);
            }
            // The badge is updated even when the result is not a JSONObject, using whatever count
            // was last cached.
            setShopCarNum();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_shopcar_num : { // 购物车
                // The cart needs a login; logged-out users get the login screen instead. Search
                // below opens without a login.
                if (!DataLoader.getInstance().isLogin()) {
                    UIHelper.presentLoginActivity(mActivity);
                    return;
                } else {
                    startActivity(new Intent(mActivity, StoreShoppingCarActivity.class));
                }
                break;
            }

            case R.id.group_shop_search : { // 搜索
                startActivity(new Intent(mActivity, StoreSearchActivity.class));
                break;
            }

        }
    }
}
