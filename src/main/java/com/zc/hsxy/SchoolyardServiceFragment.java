/*
 * Shows a campus service screen: a pull-to-refresh list whose header holds an auto-scrolling
 * banner gallery with a page guide and a grid of saved services that ends in an "add" cell. A
 * refresh sends a campus-favorites request with page size 1000. Refreshes come from a pull, from
 * creation, from resuming after a login-state broadcast, or from an EventManager message with what
 * equal to 2. taskFinished stores the response's "banner" and "items" arrays in the fields the
 * gallery and grid adapters read, then notifies those adapters. In edit mode, entered through the
 * top-right button once logged in, grid cells show delete icons; a delete sends a favorite-apply
 * request, and its completion shows a loading dialog and reloads the favorites.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.StaticGridView;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能: 校园servic显示列表
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class SchoolyardServiceFragment extends BaseFragment {
    //成员
    private PullToRefreshListView mListView;               //上拉下拉控件
    private ContentAdapter mListViewAdapter;                 //PullToRefreshListView的Adapter
    // Edit-mode flag; the grid's getView reads it to show the delete icon, and the grid click
    // listener ignores all taps while it is true.
    private boolean mIsCompile = false;                     //是否处在编辑的状态
    // Set from the response's "items" array; null until the first such response, and the grid
    // count is its length plus one.
    private JSONArray mDataArr;                             //服务数据
    // Set from the response's "banner" array; the gallery count reads it and is 0 while it is null
    // or empty.
    private JSONArray mBannerArr;                           //banner数据
    private LinearLayout mHeaderView;                       //ListView头部
    private AutoGallery mGallery;                           //自动轮播
    private PageGuide mPageGuide;                           //轮播指引
    private StaticGridView mGridView;                       //常用服务网格
    private ContentAdapter mGridAdapter;                    //GridView的Adapter
    // Kept so the same instance registered with EventManager in onCreate can be removed in
    // onDestroy.
    private Handler mHandler;
    // Set by onReceive when the login state changes and consumed in onResume, so the reload
    // happens when the fragment next resumes.
    private boolean mIsNeedRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be inflated before initListView runs, because that method looks up the list view
        // inside mMainLayout.
        mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_schoolyardservice, null);

        //初始化ListView
        initListView();

        //编辑
        mMainLayout.findViewById(R.id.topnavbar_rightlayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断登录
                if (!DataLoader.getInstance().isLogin()) {
                    // Not logged in: open the login screen with a bottom slide animation and leave
                    // edit mode unchanged.
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    return;
                }

                // Flips edit mode, swaps the icon for the text label while editing, and redraws
                // the grid so every cell re-evaluates its delete icon.
                mIsCompile = !mIsCompile;
                mMainLayout.findViewById(R.id.ico).setVisibility(mIsCompile ? View.GONE : View.VISIBLE);
                mMainLayout.findViewById(R.id.textview).setVisibility(mIsCompile ? View.VISIBLE : View.GONE);
                if (mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });

        // The handler is assigned inline so onDestroy can unregister this exact instance; only
        // messages with what equal to 2 trigger a reload.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //刷新界面
                if (msg.what == 2)
                    if (mListView != null) {
                        // setStackFromBottom acts only when the value changes, so forcing it to
                        // true first makes the switch back to false a real change whatever the
                        // starting state.
                        if (!mListView.isStackFromBottom()) {
                            mListView.setStackFromBottom(true);
                        }
                        mListView.setStackFromBottom(false);
                        mListView.startRefresh();
                    }
            }
        });
    }

    /**
     * 功能:Fragment销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so EventManager stops delivering messages to this destroyed
        // fragment.
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    /**
     * 功能:初始化ListView头部
     */
    private void initHeaderView() {
        // Inflated without a parent; initListView adds it as the list header.
        mHeaderView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_schoolyardservice_header, null);
        mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
        mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
        mGridView = (StaticGridView) mHeaderView.findViewById(R.id.gridView);
        mGallery.setAdapter(new ContentAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when the array is null or empty, so getView is never asked to read a
                // missing banner.
                if (mBannerArr != null && mBannerArr.length() > 0) {
                    return mBannerArr.length();
                }
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parentView) {
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
                    // Full width and a height from Utils.realServiceBannerHeight; set only on
                    // newly inflated cells, recycled ones keep it.
                    convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realServiceBannerHeight(mActivity)));
                }

                //显示图片
                JSONObject jsonObject = mBannerArr.optJSONObject(position);
                // optJSONObject gives null for an entry that is not an object; the cell is then
                // returned without loading an image.
                if (jsonObject != null) {
                    String url = jsonObject.optString("image");
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
                    ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderConfigs.displayImageOptionsBg);
                }
                return convertView;
            }
        });
        mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (mBannerArr != null && mBannerArr.length() > 0) {
                    // Keeps the page guide's highlighted dot in step with the banner being shown.
                    mPageGuide.setSelect(position);//更新页面引导
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mGallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A banner without a "resource" object does nothing on tap; otherwise it is opened
                // with its "ownerResource", which optInt turns into 0 when absent.
                if (mBannerArr != null && mBannerArr.length() > 0) {
                    //显示内容
                    JSONObject jsonObject = mBannerArr.optJSONObject(position);
                    if (jsonObject != null) {
                        //获得Resource
                        JSONObject resourceObject = jsonObject.optJSONObject("resource");
                        if (resourceObject == null) {
                            return;
                        }

                        //打开资源
                        DataLoader.getInstance().openResource(mActivity, jsonObject.optInt("ownerResource"), resourceObject);
                    }
                }
            }
        });

        // Kept in mGridAdapter so the edit toggle and taskFinished can redraw the grid.
        mGridView.setAdapter(mGridAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                if (mDataArr != null && mDataArr.length() > 0) {
                    // One extra slot holds the add cell at the end; with 5 items the count is 6,
                    // positions 0 to 4 are services and 5 is the add cell, and with no items only
                    // the add cell shows.
                    return mDataArr.length() + 1;
                } else {
                    return 1;
                }
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup arg2) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_schoolyardservice_cell, null);
                    // Cells are square, each side a third of mWidth.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth / 3, mWidth / 3));
                }

                //赋值
                if (getCount() - 1 == position) {
                    ((TextView) convertView.findViewById(R.id.text)).setText(mActivity.getResources().getString(R.string.add));
                    ((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(R.drawable.icon_add);
                    // The add cell never shows a delete icon, even in edit mode.
                    convertView.findViewById(R.id.ico_delete).setVisibility(View.GONE);

                    ImageView iv = (ImageView) convertView.findViewById(R.id.imageview);
                    ImageLoader.getInstance().displayImage("", iv, ImageLoaderConfigs.displayImageOptions);
                } else {
                    // Reached only for positions below the items count, so the index stays inside
                    // mDataArr.
                    JSONObject jsonObject = mDataArr.optJSONObject(position);
                    if (jsonObject != null) {
                        ((TextView) convertView.findViewById(R.id.text)).setText(jsonObject.optString("name"));

                        ImageView iv = (ImageView) convertView.findViewById(R.id.imageview);
                        ImageLoader.getInstance().displayImage(jsonObject.optString("image"), iv, ImageLoaderConfigs.displayImageOptionsBg);
                    }
                    // Service cells show their delete icon only while edit mode is on.
                    convertView.findViewById(R.id.ico_delete).setVisibility(mIsCompile ? View.VISIBLE : View.GONE);
                }

                //删除按钮事件
                convertView.findViewById(R.id.ico_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads mDataArr at click time using the position captured when the view
                        // was bound; the listener is attached on every bind, including the add
                        // cell.
                        JSONObject jsonObject = mDataArr.optJSONObject(position);
                        if (jsonObject != null) {
                            HashMap<String, Object> param = new HashMap<String, Object>();
                            // Sends resourceType "5", the service id and statuses "1"; the result
                            // returns to taskFinished as TaskOrMethod_FavoriteApply.
                            param.put("resourceType", "5");
                            param.put("resourceIds", jsonObject.optString("id"));
                            param.put("statuses", "1");
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, param, SchoolyardServiceFragment.this);
                        }
                    }
                });
                return convertView;
            }
        });
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // All grid taps are ignored while editing.
                if (!mIsCompile) {
                    // The last position is the add cell; it needs a login before opening the add
                    // screen.
                    if (position == mGridAdapter.getCount() - 1) {
                        //判断登录
                        if (!DataLoader.getInstance().isLogin()) {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                            return;
                        }
                        startActivity(new Intent(mActivity, SchoolyardServiceAddActivity.class));
                    } else {
                        JSONObject service = mDataArr.optJSONObject(position);
                        {
                            // Service cells open through openNativeOrThirdWeb with its boolean
                            // argument set to false.
                            DataLoader.getInstance().openNativeOrThirdWeb(mActivity, service, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 功能:初始化ListView
     */
    private void initListView() {
        //ListView头部
        initHeaderView();

        mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
        mListView.setBackgroundColor(Color.WHITE);
        // The header is added before setAdapter, the order ListView expects for header views.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mListViewAdapter = new ContentAdapter());

        //刷新
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {


            @Override
            public void onRefresh() {
                HashMap<String, Object> param = new HashMap<String, Object>();
                // A page size of 1000 asks for all favorites in one request; there is no paging
                // here.
                param.put("pageSize", 1000);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusFavorites, param, SchoolyardServiceFragment.this);
            }
        });
        // Loads the data once when the fragment is created.
        mListView.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsNeedRefresh) {
            // The flag is cleared before reloading, so one login change causes one reload.
            mIsNeedRefresh = false;
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
            mListView.startRefresh();
        }
    }

    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        // Only the "LoginStateChange" action, matched without regard to case, marks the data for
        // reload.
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsNeedRefresh = true;
        }
    }

    /**
     * 互联网操作结束
     */
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);

        //停止刷新
        if (mListView != null) {
            // Stops the pull animation for every task type and outcome, before any result checks.
            mListView.complete();
        }

        //移除loading
        removeDialogCustom();

        //判断是否有返回值
        if (result == null) {
            // A null result leaves the current data and views untouched.
            return;
        }

        //判断异常
        if (result instanceof Error) {
            // Failures arrive as an Error object; its message is shown in a short toast.
            Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            //获取轮播和常用服务数据
            case TaskOrMethod_CampusFavorites:
                // The header is made visible first. A response whose "banner" key holds no entries
                // then hides only the gallery and its page guide, keeping the service grid.
                if (mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }

                //banner
                if (result instanceof JSONObject && ((JSONObject) result).has("banner")) {
                    // optJSONArray gives null when "banner" is not an array, which takes the
                    // branch that hides the gallery.
                    mBannerArr = ((JSONObject) result).optJSONArray("banner");
                    if (mBannerArr != null && mBannerArr.length() > 0) {
                        mHeaderView.setVisibility(View.VISIBLE);
                        mGallery.setVisibility(View.VISIBLE);
                        mPageGuide.setVisibility(View.VISIBLE);

                        //初始化页面引导
                        mPageGuide.setParams(mBannerArr.length(), Utils.dipToPixels(mActivity, 7), Utils.dipToPixels(mActivity, 7));
                        // Restarts at the first banner, tells the gallery how many items to cycle
                        // and sets a 4000 ms scroll interval.
                        mGallery.setSelection(0);
                        mGallery.setLength(mBannerArr.length());
                        mGallery.setDuration(4000);
                        mGallery.setAutoScroll();
                    } else {
                        mGallery.setVisibility(View.GONE);
                        mPageGuide.setVisibility(View.GONE);
                    }
                }

                //更新banner
                if (mGallery.getAdapter() != null) {
                    ((ContentAdapter) mGallery.getAdapter()).notifyDataSetChanged();
                }

                //获取常用服务
                if (result instanceof JSONObject && ((JSONObject) result).has("items")) {
                    // A response without "items" keeps the previous service list.
                    mDataArr = ((JSONObject) result).optJSONArray("items");
                }
                // Redrawn in every case, so the add cell appears even when no items have loaded.
                mGridAdapter.notifyDataSetChanged();
                break;
            //收藏反相
            case TaskOrMethod_FavoriteApply:
                //loading
                showDialogCustom();

                //请求新数据
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("pageSize", 1000);
                // Reloads banners and services so the grid reflects the changed favorites.
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusFavorites, param, this);
                break;

            default:
                break;
        }
    }
}
