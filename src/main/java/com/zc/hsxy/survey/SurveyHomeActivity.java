/*
 * Shows a paged survey list under an optional banner header. A refresh requests page 1 and
 * replaces the item list. Load-more asks for the next page and appends it. Both requests go
 * through DataLoader, and both answers come back to taskFinished. There, mPageNo and mIsReadMore
 * decide whether the items replace or extend mItemList, and whether the page counter is rolled
 * back. Tapping a row bumps its local view count and hands the item to DataLoader to open.
 */
package com.zc.hsxy.survey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.HomePageTypeBar;
import com.zc.hsxy.survey.view.SurveyHomeHeaderView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyHomeActivity extends ListViewPullActivity {

    private SurveyHomeHeaderView mHeaderView;

    /**
     * Items from every page loaded since the last refresh; read by the adapter and by the click
     * handler.
     */
    JSONArray mItemList;
    /**
     * Banners from the latest refresh that had any; an empty refresh keeps the previous ones.
     */
    JSONArray mBannerList;

    /**
     * Page number of the most recent request, starting at 1.
     */
    private int mPageNo = 1;
    /**
     * True while a load-more request is outstanding. taskFinished reads it to choose append over
     * replace and clears it.
     */
    private boolean mIsReadMore = false;

    /**
     * A page is full at 20 items. Only a full page turns load-more on.
     */
    private static final int PageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.survey_home_title));
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        // Starts the first load when the screen opens. Its result arrives in taskFinished.
        mListView.startRefresh();
    }

    @Override
    public void getHeaderView() {
        mHeaderView = new SurveyHomeHeaderView(this);
        // Hidden until a response carries banners; taskFinished makes it visible.
        mHeaderView.setVisibility(View.GONE);
        mListView.addHeaderView(mHeaderView);
    }

    @Override
    public void getAdapter() {
        mListAdapter = new ContentAdapter(){
            @Override
            public int getCount() {
                // Reports zero rows while the list is null, so getView never reads a missing list.
                return mItemList == null || mItemList.length() == 0 ? 0 : mItemList.length();
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {

                ViewHolder viewHolder;
                if (view == null) {
                    view = View.inflate(SurveyHomeActivity.this, R.layout.itemcell_unlinkage_homepage_type_onepic_small, null);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                JSONObject data = mItemList.optJSONObject(position);
                if (data != null) {
                    // image width: a third of the screen width minus 30dp of margins
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.group_fl.getLayoutParams();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Example: on a 1080 px wide screen at density 3, 30dp is 90 px, so the width
                    // is (1080 - 90) / 3 = 330 px.
                    lp.width = (int) ((dm.widthPixels - Utils.dipToPixels(SurveyHomeActivity.this, 30.0f)) / 3f);
                    viewHolder.group_fl.setLayoutParams(lp);

                    // A failed image load is only logged, and the rest of the row is still filled
                    // in.
                    try{
                        ImageLoader.getInstance().displayImage(data.optString("image"), viewHolder.pic_iv, ImageLoaderConfigs.displayImageOptionsBg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    viewHolder.name_tv.setText(data.optString("name"));

                    // The type bar receives the whole item object, not a single field.
                    viewHolder.homePageTypeBar_fl.setData(data);
                }

                return view;
            }
        };
    }

    @Override
    public void OnItemClickListener(AdapterView<?> parent, View view, int pos, long id) {
        if (mItemList == null || mItemList.length() == 0) {
            return;
        }

        // The click position counts two rows ahead of the first item, one of them the header added
        // in getHeaderView. So pos 2 opens item 0.
        JSONObject data = mItemList.optJSONObject(pos - 2);
        if (data == null) {
            return;
        }

        // The count is raised only on items that already carry pageView. Because the item is
        // edited in place, the list shows the new count after returning. A failed put is ignored.
        if (data.has("pageView")){
            try{
                data.put("pageView", data.optInt("pageView", 0) + 1);
            }catch (Exception e){

            }
        }

        DataLoader.getInstance().openResource(this, 23,  data);
    }


    @Override
    public void OnRefreshListener() {
        // A refresh always starts again from page 1 in replace mode.
        mPageNo = 1;
        mIsReadMore = false;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pageNo", mPageNo);
        hashMap.put("pageSize", PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SurveyHome, hashMap, this);
    }

    @Override
    public void OnRemoreListener() {
        // The counter moves ahead before the request; taskFinished moves it back if the request
        // fails.
        mPageNo++;
        mIsReadMore = true;
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pageNo", mPageNo);
        hashMap.put("pageSize", PageSize);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SurveyHome, hashMap, this);
    }

    @Override
    public void taskFinished(TaskType arg0, Object arg1, boolean arg2) {
        super.taskFinished(arg0, arg1, arg2);

        if (mListView != null) {
            // Stops the pull indicator for every result, including failures.
            mListView.complete();
        }

        // A failed load-more gives its page back. For example, if page 3 fails, mPageNo returns to
        // 2 and the next load-more asks for page 3 again.
        if (mIsReadMore && (arg1 == null || arg1 instanceof Error || arg1 instanceof Exception || arg1 instanceof String)) {
            mIsReadMore = false;
            mPageNo--;
        }

        // A null result shows nothing to the user.
        if (arg1 == null){
            return;
        }

        if (arg1 instanceof Error) {
            Toast.makeText(SurveyHomeActivity.this, ((Error) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof Exception) {
            Toast.makeText(SurveyHomeActivity.this, ((Exception) arg1).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        } else if (arg1 instanceof String) {
            Toast.makeText(SurveyHomeActivity.this, (String) arg1, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (arg0) {
            case TaskOrMethod_SurveyHome:
                if (arg1 instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)arg1;

                    // When neither items nor banners are present, load-more just stops offering
                    // more. A refresh instead shows a no-data dialog whose confirm button closes
                    // the screen.
                    if ((!jsonObject.has("items") || jsonObject.optJSONArray("items").length() <= 0)
                            && (!jsonObject.has("banners") || jsonObject.optJSONArray("banners").length() <= 0)) {
                        if (mIsReadMore) {
                            mIsReadMore = false;
                            mListView.setRemoreable(false);
                            return;
                        }
                        new AlertDialog.Builder(this).setMessage(getString(R.string.no_data_inmediatery)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create().show();

                        return;
                    }

                    JSONArray array = jsonObject.optJSONArray("items");
                    // More than 19 items, i.e. a full page of 20, means another page may exist.
                    // For example, 20 items turns load-more on and 12 turns it off.
                    if (array != null && array.length() > PageSize - 1) {
                        mListView.setRemoreable(true);
                    } else {
                        mListView.setRemoreable(false);
                    }

                    // On a refresh the header is only ever made visible here, never hidden.
                    // setBannerList hides the banner itself when the list is empty.
                    if (!mIsReadMore) {
                        if (jsonObject.has("banners") && jsonObject.optJSONArray("banners").length() > 0) {
                            if (mHeaderView != null && mHeaderView.getVisibility() == View.GONE) {
                                mHeaderView.setVisibility(View.VISIBLE);
                            }

                            mBannerList = jsonObject.optJSONArray("banners");
                        }

                        // May be set to null when the response had banners but no items; getCount
                        // treats that as zero rows.
                        mItemList = array;

                        // The header is dereferenced without a null check here. This relies on
                        // getHeaderView having created it.
                        mHeaderView.setBannerList(mBannerList);
                    } else {
                        mIsReadMore = false;
                        // A load-more joins the new page onto the rows already loaded.
                        mItemList = DataLoader.getInstance().joinJSONArray(mItemList, array);
                    }

                    if (mListAdapter != null) {
                        mListAdapter.notifyDataSetChanged();
                    }

                }else {
                    // Any non-JSON result turns load-more off.
                    mListView.setRemoreable(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the four child views of a recycled row. It is stored as the row's tag so lookups run
     * once per inflated view.
     */
    static class ViewHolder {
        public FrameLayout group_fl;
        public ImageView pic_iv;
        public TextView name_tv;
        public HomePageTypeBar homePageTypeBar_fl;

        public ViewHolder(View view) {
            group_fl = (FrameLayout) view.findViewById(R.id.group_img);
            pic_iv = (ImageView) view.findViewById(R.id.img);
            name_tv = (TextView) view.findViewById(R.id.tv_name);
            homePageTypeBar_fl = (HomePageTypeBar) view.findViewById(R.id.view_typebar);
        }
    }
}
