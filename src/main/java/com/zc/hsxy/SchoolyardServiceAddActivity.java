/*
 * Lets the user pick campus services to add to or remove from their favourites, with one tab for
 * each service type plus a leading "All" tab. onCreate requests the type list, and taskFinished
 * then sizes the fragment array and builds the tab bar. Selecting a tab creates its
 * SchoolyardServiceMoreFragment the first time, in add mode, and passes it mIdList. Calling
 * changeIdList marks that edits were made. The Done button then sends every entry of mIdList in
 * one FavoriteApply request, and on success fires an event and closes.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.TabBarView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校园服务添加
 * 
 */
@SuppressLint("HandlerLeak")
public class SchoolyardServiceAddActivity extends BaseActivity {
    
    private TabBarView mTabBarView;
    /**
     * Service types from the server; tab positions are one higher than indexes here because tab 0
     * is "All".
     */
    private JSONArray mTabArr;
    private FragmentManager mFragmentManager = null;
    private FragmentTransaction mFragmentTransaction = null;
    /**
     * Sized to types + 1 and indexed by tab position; entries stay null until that tab is first
     * selected.
     */
    private Fragment[] mFragments;
    /**
     * Starts at -1 so that the first selection of tab 0 passes the mCurrentTab != position check.
     */
    private int mCurrentTab = -1;
    private boolean mIsChange = false; // 更改列表
    /**
     * Maps service id to a Boolean; true is sent as status "0" and false as "1".
     */
    private HashMap<String, Boolean> mIdList = new HashMap<String, Boolean>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolyardservice_add);
        setTitleText(R.string.service_add);
        findViewById(R.id.textview_done).setVisibility(View.VISIBLE);
        findViewById(R.id.textview_done).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // With no change recorded, Done closes without a request, even if mIdList has
                // entries.
                if (!mIsChange) {
                    finish();
                    return;
                }
                if (mIdList != null && mIdList.size() > 0) {
                    showDialogCustom(1001);
                    String ids = "";
                    String statuses = "";
                    // ids and statuses are appended in the same iteration, so their positions
                    // match: {a=true, b=false} gives "a,b," and "0,1,", which are trimmed to "a,b"
                    // and "0,1".
                    for (String id : mIdList.keySet()) {
                        ids += id + ",";
                        statuses += (mIdList.get(id) ? "0," : "1,");
                    }
                    // The map is non-empty here, so both strings always end in a comma that must
                    // be cut.
                    if (ids.contains(",")) {
                        ids = ids.substring(0, ids.length() - 1);
                    }
                    if (statuses.contains(",")) {
                        statuses = statuses.substring(0, statuses.length() - 1);
                    }
                    HashMap<String, Object> items = new HashMap<String, Object>();
                    items.put("resourceType", "5");
                    items.put("resourceIds", ids);
                    items.put("statuses", statuses);
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, items, SchoolyardServiceAddActivity.this);
                } else {
                    finish();
                }
            }
        });
        // The progress dialog stays up until taskFinished removes it.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListTypes, null, SchoolyardServiceAddActivity.this);
    }
    
    /**
     * 初始化标签栏
     */
    private void initTabBarView() {
        mTabBarView = (TabBarView) mMainLayout.findViewById(R.id.layout_tabbar);
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
            @Override
            public View getSeletedView(int position, View v) {
                if (v == null) {
                    v = View.inflate(SchoolyardServiceAddActivity.this, R.layout.tabbar_cell_myclassmate, null);
                }
                v.findViewById(R.id.line).setVisibility(View.VISIBLE);
                if (position == 0) {
                    ((TextView) v.findViewById(R.id.textview)).setText(getResources().getString(R.string.all));
                } else {
                    JSONObject obj = getItems(position);
                    if (obj != null)
                        ((TextView) v.findViewById(R.id.textview)).setText(obj.optString("name"));
                }
                ((TextView) v.findViewById(R.id.textview)).setTextColor(getResources().getColor(R.color.color_main_tone));
                return v;
            }
            
            @Override
            public View getNOSeletedView(int position, View v) {
                if (v == null) {
                    v = View.inflate(SchoolyardServiceAddActivity.this, R.layout.tabbar_cell_myclassmate, null);
                }
                v.findViewById(R.id.line).setVisibility(View.GONE);
                if (position == 0) {
                    ((TextView) v.findViewById(R.id.textview)).setText(getResources().getString(R.string.all));
                } else {
                    JSONObject obj = getItems(position);
                    if (obj != null)
                        ((TextView) v.findViewById(R.id.textview)).setText(obj.optString("name"));
                }
                ((TextView) v.findViewById(R.id.textview)).setTextColor(Color.argb(255, 127, 127, 127));
                return v;
            }
            
            @Override
            public int getCount() {
                // One tab more than there are types: three types give four tabs, with position 0
                // as "All".
                if (mTabArr != null && mTabArr.length() > 0) {
                    return mTabArr.length() + 1;
                } else {
                    return 1;
                }
            }
        });
        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
            @Override
            public void onItemSelected(int position) {
                // Reselecting the current tab does nothing.
                if (mCurrentTab != position) {
                    mCurrentTab = position;
                    if (mFragments[mCurrentTab] == null) {
                        mFragments[mCurrentTab] = new SchoolyardServiceMoreFragment();
                        // The "All" tab filters by an empty type id.
                        if (mCurrentTab == 0) {
                            ((SchoolyardServiceMoreFragment) mFragments[mCurrentTab]).setTypeId("");
                        } else {
                            JSONObject typeJson = getItems(position);
                            if (typeJson != null)
                                ((SchoolyardServiceMoreFragment) mFragments[mCurrentTab]).setTypeId(typeJson.optString("id"));
                        }
                    }
                    ((SchoolyardServiceMoreFragment) mFragments[mCurrentTab]).setIsTypeAdd(true);// 设置添加模式
                    ((SchoolyardServiceMoreFragment) mFragments[mCurrentTab]).setIdList(mIdList);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.layout_group, mFragments[position]);
                    mFragmentTransaction.addToBackStack(null);
                    // This commit does not throw if the activity state has already been saved.
                    mFragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
        mTabBarView.selectItem(0);
    }
    
    /** 获取标签 */
    private JSONObject getItems(int position) {
        // Converts a tab position to an array index: tab 2 reads items[1]. Position 0 asks for
        // index -1, for which optJSONObject returns null.
        if (mTabArr != null && mTabArr.length() > 0) {
            return mTabArr.optJSONObject(position - 1);
        }
        return null;
    }
    
    /**
     * 改变列表
     */
    public void changeIdList() {
        mIsChange = true;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing back closes the activity at once, so fragments added to the back stack are
        // never popped one by one and unsent changes are dropped.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void taskFinished(TaskType taskOrMethod, Object result, boolean canceled) {
        super.taskFinished(taskOrMethod, result, canceled);
        // The dialog is removed for every callback, including a null result.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskOrMethod) {
            case TaskOrMethod_CampusListTypes:
                if (result instanceof JSONObject) {
                    JSONObject resultJSON = (JSONObject) result;
                    if (resultJSON.has("items")) {
                        mTabArr = resultJSON.optJSONArray("items");
                    }
                }
                // If the list is missing or empty, no fragments or tabs are built and mFragments
                // stays null.
                if (mTabArr != null && mTabArr.length() > 0) {
                    mFragmentManager = getSupportFragmentManager();
                    mFragments = new Fragment[mTabArr.length() + 1];
                    initTabBarView();
                }
            break;
            case TaskOrMethod_FavoriteApply:
                // Event 2 with an empty payload is sent to other listeners before this screen
                // closes.
                EventManager.getInstance().sendMessage(2, new Object());
                finish();
            break;
            default:
            break;
        }
    }
}
