/*
 * Shows a pull-to-refresh campus home screen whose content lives in a list header: an
 * auto-scrolling banner gallery, a hot service type view and three HallHeaderModelView sections.
 * getHeaderView builds the header hidden and starts a refresh at once. OnRefreshListener requests
 * the campus home page, and taskFinished stores its arrays, reveals the header and calls
 * updataPageData to push them to each view. An event of type 2 reloads at once and sets
 * updataForce, so the next onResume pushes the stored data to the views again.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.widget.HallHeaderModelView;
import com.zc.hsxy.phaset.widget.HallHeaderTypeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHall extends PageListViewPullFragment {

    /**
     * Last JSON reply; setColumn treats a non-null value as data already loaded.
     */
    JSONObject mDataObj;

    /**
     * These arrays come from the reply's "banner", "hotServerType", "hotServer", "hotWork" and
     * "hotVideo" keys, and each keeps its old value when a later reply lacks its key.
     */
    JSONArray mBannerList;
    JSONArray mHotTypeList;
    JSONArray mHotServerList;
    JSONArray mHotWorkList;
    JSONArray mHotCourseList;

    /**
     * Codes passed to setData for the service and work sections; the course section passes the
     * literal "4" instead.
     */
    private String mHotService = "2";
    private String mHotWork = "3";


    View mHeaderView;
    AutoGallery mGallery;
    PageGuide mPageGuide;
    ContentAdapter mGalleryAdapter;
    HallHeaderTypeView mHallHeaderTypeView;
    HallHeaderModelView mHotServiceView;
    HallHeaderModelView mHotWorkView;
    HallHeaderModelView mHotCourseView;
    public FragmentHall() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Calls setRemoreable(false); OnReMoreListener is left empty because the page comes from
        // one request.
        mListView.setRemoreable(false);
    }
    /**
     * Skips when a reply is stored and no refresh is pending; otherwise clears the flag and starts
     * the list refresh 300 ms later on a Handler bound to the calling thread's Looper.
     */
    public void setColumn(JSONObject object) {
        if (!mIsNeedRefresh && mDataObj != null) {
            return;
        }
        mIsNeedRefresh = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null) {
                    mListView.startRefresh();
                }
            }
        }, 300);
    }

    @Override
    protected void eventHandle(EventMessage message) {
    	// Only type 2 reacts: it requests the home page right away and sets the flag so onResume
    	// pushes the data to the views again.
    	if (message.getType() == 2) {
			OnRefreshListener();
			updataForce = true;
		}
    }

    @Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the push, so only one resume per type 2 event does it.
		if (updataForce) {
			updataForce = false;
	    	updataPageData();
		}
	}
    @Override
    public void getHeaderView() {
        mHeaderView = ViewGroup.inflate(mActivity, R.layout.header_newphase_fragment_hall, null);
        // Hidden until the first JSONObject reply arrives in taskFinished.
        mHeaderView.setVisibility(View.GONE);
        initBannerView();

        mHallHeaderTypeView = (HallHeaderTypeView)mHeaderView.findViewById(R.id.view_hotservicetype);
        mHotServiceView = (HallHeaderModelView)mHeaderView.findViewById(R.id.view_hotservice);
        mHotWorkView = (HallHeaderModelView)mHeaderView.findViewById(R.id.view_hotwork);
        mHotCourseView = (HallHeaderModelView)mHeaderView.findViewById(R.id.view_hotcourse);

        mListView.addHeaderView(mHeaderView);
        // Starts loading as soon as the header exists, so the first data arrives without user
        // action.
        mListView.startRefresh();
    }
    private void initBannerView() {
        mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
        mGallery = (AutoGallery)mHeaderView.findViewById(R.id.gallery);
        mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                if (mBannerList == null || mBannerList.length() == 0) {
                    return 0;
                }
                // Integer.MAX_VALUE cells let the gallery scroll endlessly; with no banners it has
                // zero cells.
                return Integer.MAX_VALUE;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
                    convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realUnlinkageBannerHeight(mActivity)));
                }
                // With 5 banners, position 12 maps to index 2; positions below the count are used
                // as they are.
                if (position >= mBannerList.length()) {
                    position = position % mBannerList.length();
                }
                JSONObject object = mBannerList.optJSONObject(position);
                if (object != null) {
                    ImageLoader.getInstance().displayImage(
                            object.optString("image"),
                            (ImageView)convertView.findViewById(R.id.imageview),
                            ImageLoaderConfigs.displayImageOptionsBg);
                }
                return convertView;
            }
        });
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mBannerList == null || mBannerList.length() == 0) {
                    return;
                }
                if (position >= mBannerList.length()) {
                    position = position % mBannerList.length();
                }
                // Keeps the page indicator in step with the gallery's real banner index.
                if (mPageGuide != null) {
                    mPageGuide.setSelect(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBannerList == null || mBannerList.length() == 0) {
                    return;
                }
                if (position >= mBannerList.length()) {
                    position = position % mBannerList.length();
                }
                JSONObject object = mBannerList.optJSONObject(position);
                if (object == null) {
                    return;
                }
                // Hands the whole banner object to DataLoader with its "ownerResource" value, 0
                // when missing, which decides what is opened.
                DataLoader.getInstance().openResource(mActivity, object.optInt("ownerResource", 0), object);
            }
        });
    }
    /**
     * Sets the state on each direct child and then on the group itself; deeper descendants are not
     * touched.
     */
    private void setViewStatus(ViewGroup viewGroup, int state) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setVisibility(state);
        }
        viewGroup.setVisibility(state);
    }
    @Override
    public void getAdapter() {
        // Creates the adapter that updataPageData notifies after each data push.
        mListAdapter = new ContentAdapter();
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void OnRefreshListener() {
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusGetHomePage, null, this);
    }

    @Override
    public void OnReMoreListener() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The list and the dialog are closed before the result is checked, so failures also end
        // the loading state.
        if (mListView != null) {
            mListView.complete();
        }
        removeDialogCustom();
        // A null result returns silently; an Exception, Error or String result is shown as a short
        // toast and nothing is updated.
        if (result == null) {
            return;
        }
        if (result instanceof Exception) {
            Toast.makeText(mActivity, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof Error) {
            Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Toast.makeText(mActivity, (String)result, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_CampusGetHomePage:
                if (result instanceof JSONObject) {
                	// The header becomes visible on the first JSONObject reply and stays so.
                	mHeaderView.setVisibility(View.VISIBLE);
                    mDataObj = (JSONObject)result;
                    if (mDataObj.has("banner")) {
                        mBannerList = mDataObj.optJSONArray("banner");
                    }
                    if (mDataObj.has("hotServerType")) {
                        mHotTypeList = mDataObj.optJSONArray("hotServerType");
                    }
                    if (mDataObj.has("hotServer")) {
                        mHotServerList = mDataObj.optJSONArray("hotServer");
                    }
                    if (mDataObj.has("hotWork")) {
                        mHotWorkList = mDataObj.optJSONArray("hotWork");
                    }
                    if (mDataObj.has("hotVideo")) {
                        mHotCourseList = mDataObj.optJSONArray("hotVideo");
                    }
                }
                // Banner visibility is decided from the stored list, so a reply without a "banner"
                // key keeps showing the old banners.
                if (mBannerList == null || mBannerList.length() == 0) {
                    setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.GONE);
                } else {
                    setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.VISIBLE);
                    mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11.0f), Utils.dipToPixels(mActivity, 3.0f));
                    // Starts at a large multiple of the banner count so index 0 shows first and
                    // backward scrolling works, e.g. 3 banners select 3000000.
                    mGallery.setSelection(1000000 * mBannerList.length());
                    mGallery.setLength(mBannerList.length());
                    mGallery.setDuration(4000);
                    mGallery.setAutoScroll();
                }
                updataPageData();
                break;
            default:
                break;
        }
    }
    /**
     * Pushes the stored arrays to every header view; an array that has never arrived is passed as
     * null. Called after each load and from onResume after a type 2 event.
     */
    private void updataPageData() {
        if (mGalleryAdapter != null) {
            mGalleryAdapter.notifyDataSetChanged();
        }
        mHallHeaderTypeView.setData(mHotTypeList);
        mHotServiceView.setData(mHotServerList, 0, mHotService);
        mHotWorkView.setData(mHotWorkList, 1, mHotWork);
        mHotCourseView.setData(mHotCourseList, 2, "4");
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
}
