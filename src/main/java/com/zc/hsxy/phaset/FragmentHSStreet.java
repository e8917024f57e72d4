/*
 * Shows a pull-to-refresh shopping-street home screen whose content sits in a list header: an
 * auto-scrolling banner gallery, a module view, a shop list and a goods list, all hidden until
 * data arrives. A refresh started by the list, by setColumn or by onResume runs OnRefreshListener,
 * which asks DataLoader for the mall home task with this fragment as callback. taskFinished stores
 * the JSON reply, records the cart count, and shows or hides each header section according to its
 * array. A banner tap opens a store, shop, goods or web page screen chosen by the banner's "type".
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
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
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.data.Definds;
import com.zc.hsxy.phaset.widget.HSStreetLikeView;
import com.zc.hsxy.phaset.widget.HSStreetModuleView;
import com.zc.hsxy.phaset.widget.HSStreetShopListView;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/*
    互动街
 */


public class FragmentHSStreet extends PageListViewPullFragment{

    /**
     * Banner entries from the last reply that had a "banner" key; each is read for "image",
     * "type", "nativeCode" and "targetUrl". Stays null until such a reply arrives.
     */
    JSONArray mBannerList;

    /**
     * Kept so taskFinished can notify the gallery once new banners are stored.
     */
    ContentAdapter mGalleryAdapter;

    /**
     * These arrays come from the reply's "module", "shopList", "goodsList" and "goodsType" keys,
     * and each keeps its old value when a later reply lacks its key.
     */
    JSONArray mModuleList;
    JSONArray mShopList;
    JSONArray mGoodsList;
    JSONArray mGoodsTypeList;

    ViewGroup mHeaderView;
    AutoGallery mGallery;
    PageGuide mPageGuide;

    HSStreetModuleView mHSStreetModuleView;
    HSStreetShopListView mHSStreetShopListView;
    HSStreetLikeView mHSStreetLikeView;

    public FragmentHSStreet(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Calls setRemoreable(false); OnReMoreListener is left empty because the whole page comes
        // from one request.
        mListView.setRemoreable(false);
    }
    /**
     * When true, the next setColumn or onResume starts a fresh load and clears the flag first.
     */
    boolean mIsNeedRefresh = false;
    /**
     * Returns at once when a reply is already stored and no refresh is pending. Otherwise it
     * clears the flag and starts the list refresh 300 ms later, through a Handler bound to the
     * calling thread's Looper.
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

    }
    @Override
    public void getHeaderView() {
        mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.headerview_newphase_hsstreet,null);
        mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
        mGallery = (AutoGallery)mHeaderView.findViewById(R.id.gallery);
        mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                // Reports Integer.MAX_VALUE cells when banners exist so the gallery can scroll
                // endlessly in either direction; an empty or null list gives zero cells.
                if (mBannerList == null || mBannerList.length() == 0) {
                    return 0;
                }
                return Integer.MAX_VALUE;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
                    // A new cell takes the full width and the height from
                    // Utils.realPhast3BannerHeight; reused cells keep these params.
                    convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Utils.realPhast3BannerHeight(mActivity)));
                }
                // Maps the virtual position onto a real banner index, e.g. with 3 banners position
                // 3000001 becomes 1.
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
                // Keeps the page indicator in step with the gallery, using the same modulo mapping
                // as getView.
                if (mBannerList == null || mBannerList.length() == 0) {
                    return;
                }
                if (position >= mBannerList.length()) {
                    position = position % mBannerList.length();
                }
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
                Intent intent = null;
                // Types 0 to 3 each pick a target screen; any other type leaves intent null, so
                // the tap does nothing.
                switch (object.optInt("type")) {
                    case 0:
                         // Type 0 passes "nativeCode" as an int, while types 1 and 2 pass it as
                         // the string "shopId".
                         intent = new Intent(mActivity, StoreDetailActivity.class);
                         intent.putExtra("nativeCode",object.optInt("nativeCode"));
                        intent.putExtra("storeGoods",1);
                         // This passes on the list taken from the most recent response's
                         // "goodsType" entry, or an empty list when there is none.
                         intent.putExtra("Data",mGoodsTypeList != null ? mGoodsTypeList.toString() : new JSONArray().toString());
                        break;
                    case 1:
                        intent = new Intent(mActivity, StorePersonActivity.class);
                        intent.putExtra("shopId",object.optString("nativeCode"));
                        break;
                    case 2:
                        intent = new Intent(mActivity, StoreGoodsMoreDetailsActivity.class);
                        intent.putExtra("shopId",object.optString("nativeCode"));
                        break;
                    case 3:
                        intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("url",object.optString("targetUrl"));
                        break;
                }
                if(intent != null){
                    startActivity(intent);
                }

            }
        });
        mHSStreetModuleView = (HSStreetModuleView)mHeaderView.findViewById(R.id.view_module);
        mHSStreetShopListView = (HSStreetShopListView)mHeaderView.findViewById(R.id.view_shoplist);
        mHSStreetLikeView = (HSStreetLikeView)mHeaderView.findViewById(R.id.view_goodslist);

        // All four sections start hidden; taskFinished reveals only those whose arrays arrive
        // non-empty.
        Definds.setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.GONE);
        Definds.setViewStatus(mHSStreetModuleView, View.GONE);
        Definds.setViewStatus(mHSStreetShopListView, View.GONE);
        Definds.setViewStatus(mHSStreetLikeView, View.GONE);
        mListView.addHeaderView((mHeaderView));
    }
    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void getAdapter() {
        // The page lives in the header, so the list only gets a plain ContentAdapter, which
        // taskFinished notifies after each load.
        mListAdapter = new ContentAdapter();
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void OnReMoreListener() {

    }

    @Override
    public void OnRefreshListener() {
        // Sends no parameters; the reply comes back to taskFinished under
        // TaskOrMethod_MallHomeHome.
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MallHomeHome, null, this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A pending refresh is started after 200 ms and the flag is cleared before posting, so a
        // second onResume in that window does not queue another.
        if (mIsNeedRefresh) {
            if (mListView != null) {
                mIsNeedRefresh = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.startRefresh();
                    }
                }, 200);
            }
        } else {
            if (mListView != null) {
                // Without a pending refresh, this ends any refresh state still showing on the
                // list.
                mListView.complete();
            }

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The list and the dialog are closed before the result is checked, so every outcome,
        // including a failure, ends the loading state.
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
            case TaskOrMethod_MallHomeHome:
                if (result instanceof JSONObject) {
                    mDataObj = (JSONObject)result;
                    // The "count" value, 0 when missing, is both saved and sent as message 3
                    // through NewPhaseMessageManager.
                    SharedPreferenceHandler.saveShopcarNum(mActivity, mDataObj.optInt("count", 0));
                    NewPhaseMessageManager.getInstance().sendMessage(3, mDataObj.optInt("count", 0));
                    // Each section changes only when its key is present: a missing key keeps the
                    // old data and visibility, while an empty array, or a value that is not an
                    // array, hides the section.
                    if (mDataObj.has("banner")) {
                        mBannerList = mDataObj.optJSONArray("banner");
                        if (mBannerList == null || mBannerList.length() == 0) {
                            Definds.setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.GONE);
                        } else {
                            Definds.setViewStatus((ViewGroup) mHeaderView.findViewById(R.id.group_banner), View.VISIBLE);
                            // The indicator gets one dot per banner.
                            mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11.0f), Utils.dipToPixels(mActivity, 3.0f));
                            // Starts far from 0 at a multiple of the banner count, so the first
                            // banner shows and the user can still scroll backward; e.g. 4 banners
                            // select position 4000000, which maps to index 0.
                            mGallery.setSelection(1000000 * mBannerList.length());
                            mGallery.setLength(mBannerList.length());
                            mGallery.setDuration(4000);
                            mGallery.setAutoScroll();
                        }
                        if (mGalleryAdapter != null) {
                            mGalleryAdapter.notifyDataSetChanged();
                        }
                    }
                    if (mDataObj.has("module")) {
                        mModuleList = mDataObj.optJSONArray("module");
                        if (mModuleList == null || mModuleList.length() == 0){
                            Definds.setViewStatus(mHSStreetModuleView, View.GONE);
                        } else{
                            Definds.setViewStatus(mHSStreetModuleView, View.VISIBLE);
                            mHSStreetModuleView.setModuleList(mModuleList);
                        }
                    }
                    if (mDataObj.has("shopList")) {
                        mShopList = mDataObj.optJSONArray("shopList");
                        if (mShopList == null || mShopList.length() == 0) {
                            Definds.setViewStatus(mHSStreetShopListView, View.GONE);
                        } else {
                            Definds.setViewStatus(mHSStreetShopListView, View.VISIBLE);
                            mHSStreetShopListView.setShopList(mShopList);
                        }
                    }
                    if (mDataObj.has("goodsList")) {
                        mGoodsList = mDataObj.optJSONArray("goodsList");
                        if (mGoodsList == null || mGoodsList.length() == 0) {
                            Definds.setViewStatus(mHSStreetLikeView, View.GONE);
                        } else {
                            Definds.setViewStatus(mHSStreetLikeView, View.VISIBLE);
                            mHSStreetLikeView.setGoodsList(mGoodsList);
                        }
                    }
                    // The goods-type list is handed to the module view whenever the key is
                    // present, even when its value is not an array and comes out as null.
                    if(mDataObj.has("goodsType")){
                        mGoodsTypeList = mDataObj.optJSONArray("goodsType");
                        mHSStreetModuleView.setGoodsTypeList(mGoodsTypeList);
                    }
                }
                // Runs for any non-error reply to this task, including one that is not a
                // JSONObject.
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

}
