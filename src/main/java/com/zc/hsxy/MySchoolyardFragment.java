/*
 * Fragment for a campus home screen: a pull-to-refresh list whose header holds an auto-scrolling
 * banner gallery with a page indicator, a grid of service shortcuts ending in a "more" cell, and a
 * notice gallery; the list rows below are ad images. onCreate inflates the layout, builds the
 * header and list, and starts a refresh that requests TaskOrMethod_MycampusGet. taskFinished
 * stores the banner, services, notifies and ads arrays from the reply, and the adapters read those
 * shared fields on every getView. A handler registered with EventManager updates favorite state
 * and is removed in onDestroy, and a login change makes the next onResume refresh again.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.PullToRefreshListView;
import com.priledor.qrcode.QRcodeCaptureActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MySchoolyardFragment extends BaseFragment {
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private Handler mHandler;
    /**
     * Set by onReceive on a login change and cleared by onResume, so one change causes at most one
     * extra refresh.
     */
    private boolean mIsNeedRefresh = false;
    private PullToRefreshListView mListView;
    private LinearLayout mHeaderView;
    private AutoGallery mBannerGallery;
    private AutoGallery mBulltinGallery;
    private StaticGridView  mGridView;
    private ContentAdapter mGridAdapter;
    /**
     * Each of these arrays is null until the first successful MycampusGet, then replaced whole
     * whenever the reply carries its key.
     */
    private JSONArray mBannerArr;
    private JSONArray mCampusServersArr;
    private JSONArray mNotifiesArr;
    private ContentAdapter mListViewAdapter;
    private JSONArray mAdsArr;
    private PageGuide mPageGuide;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_myschoolyard, null);
        
        // Must run after the layout above is inflated, because it looks up the list inside
        // mMainLayout; it also builds the header and starts the first load.
        initListView();
        
        this.mMainLayout.findViewById(R.id.topnavbar_qrcodelayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mActivity, QRcodeCaptureActivity.class);
				MySchoolyardFragment.this.startActivity(intent);
			}
		});
        this.mMainLayout.findViewById(R.id.topnavbar_searchlayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySchoolyardFragment.this.startActivity(new Intent(mActivity,SearchActivity.class));
			}
		});
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                // Both message codes carry an Object[] whose first element is a resource id string
                // and are handled alike.
                case 10:
                case 15:
                    // Each match sets favoriteStatus to "6"; break leaves only the inner loop, so
                    // the banner array is still searched. An item with no resource throws inside
                    // the try and is skipped, so the loop goes on with the next item.
                    if(mAdsArr!=null && mAdsArr.length()>0)
                    for (int i = 0; i < mAdsArr.length(); i++) {
                        JSONObject item = mAdsArr.optJSONObject(i);
                        try {
                            JSONObject resource = item.optJSONObject("resource");
                            // The id comparison ignores case.
                            if(resource.optString("id").equalsIgnoreCase((String)((Object[])msg.obj)[0])){
                                resource.put("favoriteStatus","6");
                                break;
                            }
                        }catch(Exception e){}
                    }
                    // The null check sits in the loop condition, so a missing banner array simply
                    // skips the loop.
                    for (int i = 0; mBannerArr != null && i < mBannerArr.length(); i++) {
                        JSONObject item = mBannerArr.optJSONObject(i);
                        try {
                            JSONObject resource = item.optJSONObject("resource");
                            if(resource.optString("id").equalsIgnoreCase((String)((Object[])msg.obj)[0])){
                                resource.put("favoriteStatus","6");
                                break;
                            }
                        }catch(Exception e){}
                    }
                    // Rebinds the notice gallery and ad list so their visible views pick up the
                    // changed data.
                    if(mBulltinGallery!=null && mBulltinGallery.getAdapter()!=null)((ContentAdapter)mBulltinGallery.getAdapter()).notifyDataSetChanged();
                    if(mListViewAdapter!=null)mListViewAdapter.notifyDataSetChanged();
                    
                    break;
                }
            }
            
        });
        
        
    }
    
    private void initHeaderView() {
    	
		// Inflated without a parent; it is attached to the list later through addHeaderView.
		mHeaderView=(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.fragment_myschoolyard_header, null);
		
		mPageGuide=(PageGuide)mHeaderView.findViewById(R.id.pageguide);
		mBannerGallery=(AutoGallery)mHeaderView.findViewById(R.id.gallery_banner);
		mGridView=(StaticGridView)mHeaderView.findViewById(R.id.gridView);
		mBulltinGallery=(AutoGallery)mHeaderView.findViewById(R.id.gallery_bulltin);
		
		mBannerGallery.setAdapter(new ContentAdapter() {
			
			@Override
			public int getCount() {
				// A count of Integer.MAX_VALUE makes the gallery act endless, and getView wraps
				// positions by modulo. Returning 0 for an empty array means getView never runs its
				// modulo with a zero length.
				if(mBannerArr==null || mBannerArr.length()==0)return 0;
				return Integer.MAX_VALUE;
			}
			
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				// Wraps the endless position onto the array, for example 3000001 with 3 banners
				// gives index 1.
				if(position>=mBannerArr.length())position=position % mBannerArr.length();
				final JSONObject item = mBannerArr.optJSONObject(position);
				if(contentView==null){
					contentView=View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
					contentView.setLayoutParams(new Gallery.LayoutParams(
							android.widget.Gallery.LayoutParams.MATCH_PARENT,Utils.realSchoolBannerHeight(mActivity)));
				}
				ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView)contentView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				return contentView;
			}
			
			
		});
		mBannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // Uses the same wrap as getView, then moves the page indicator and sets the
	            // caption under the banner to the item's title.
	            if(position>=mBannerArr.length())position=position=position % mBannerArr.length();
				mPageGuide.setSelect(position);
				JSONObject item = mBannerArr.optJSONObject(position);
	            ((TextView)mHeaderView.findViewById(R.id.text)).setText(item.optString("title"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Null items or items without a resource are ignored; optInt gives 0 when
				// ownerResource is absent.
				if(position>=mBannerArr.length())position=position % mBannerArr.length();
				JSONObject item = mBannerArr.optJSONObject(position);
				if(item==null)return;
				JSONObject resource = item.optJSONObject("resource");
				if(resource==null)return;
				DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource"), resource);
			}
		});
		
		mBulltinGallery.setAdapter(new ContentAdapter() {
			
			@Override
			public int getCount() {
				if(mNotifiesArr==null || mNotifiesArr.length()==0)return 0;
				return Integer.MAX_VALUE;
			}
			
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				if(contentView==null){
					contentView=View.inflate(mActivity, R.layout.listcell_mtschoolyard_header_bulltincell, null);
				}
				// Same modulo wrap as the banner, applied to the notice array.
				if(position>=mNotifiesArr.length())position=position % mNotifiesArr.length();
				JSONObject item = mNotifiesArr.optJSONObject(position);
				if(item!=null){
					((TextView)contentView.findViewById(R.id.textview)).setText(item.optString("name"));
					ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView)contentView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
					
				}
				return contentView;
			}
			
			
		});
		
		mBulltinGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens InformationActivity as an announcement list, passing the item's topTypeId
				// as "typeId" and its typeId as "id".
				if(position>=mNotifiesArr.length())position=position % mNotifiesArr.length();
				JSONObject item = mNotifiesArr.optJSONObject(position);
				if(item!=null){
					Intent intent = new Intent(mActivity ,InformationActivity.class);
                	intent.putExtra("name", mActivity.getResources().getString(R.string.announcement_title));
                	intent.putExtra("isAnnouncement", true);
                	intent.putExtra("type", 3);
                	intent.putExtra("typeId", item.optString("topTypeId"));
                	intent.putExtra("id", item.optString("typeId"));
                	startActivity(intent);
				}
			}
		});

		
		mGridView.setAdapter(mGridAdapter=new ContentAdapter() {
			
			@Override
			public int getCount() {
				if(mCampusServersArr!=null && mCampusServersArr.length()>0){
					// Shows at most seven services plus the "more" cell: 5 services give 6 cells,
					// 12 services give 8. With no services only the "more" cell remains.
					return mCampusServersArr.length()>7?8:mCampusServersArr.length()+1;
				}else
					return 1;
			}
			
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
                if (contentView == null) {
                    contentView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_myschoolyard_header_gridcell, null);
                    // Each cell is a quarter of mWidth wide and 15dp taller than wide, leaving
                    // room for the label.
                    contentView.setLayoutParams(new AbsListView.LayoutParams(mWidth / 4, mWidth / 4 + Utils.dipToPixels(mActivity,15)));
                }
                // The last position is always the "more" cell; earlier positions map straight onto
                // mCampusServersArr indices.
                if(position==getCount()-1){
                	((TextView)contentView.findViewById(R.id.text)).setText(mActivity.getResources().getString(R.string.more));
                	((ImageView)contentView.findViewById(R.id.imageview)).setImageResource(R.drawable.icon_more);
                }else{
                 ((ImageView)contentView.findViewById(R.id.imageview)).setImageResource(0);//先置为空
                final JSONObject item = mCampusServersArr.optJSONObject(position);
                ((TextView)contentView.findViewById(R.id.text)).setText(item.optString("name"));
                ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView)contentView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
                }
				return contentView;
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Applies the same last-cell rule as getView, read through the adapter's count so
            	// both stay in step.
            	if (position == mGridAdapter.getCount() - 1) {
                    startActivity(new Intent(getActivity(), SchoolyardServiceMoreActivity.class));
                    return;
                }
                DataLoader.getInstance().openNativeOrThirdWeb(mActivity, mCampusServersArr.optJSONObject(position), false);
            }
        });
	}

	private void initListView() {
    	initHeaderView();
    	// The header is added before setAdapter; older Android releases reject addHeaderView once
    	// an adapter is set.
    	mListView=(PullToRefreshListView)mMainLayout.findViewById(R.id.pullto_listview);
    	mListView.addHeaderView(mHeaderView);
    	mListView.setAdapter(mListViewAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// A null or empty ads array gives an empty list, so getView never reads mAdsArr
				// while it is null.
				if(mAdsArr !=null && mAdsArr.length()>0)return mAdsArr.length();
				return 0;
			}
			
			@Override
			public View getView(int position, View contentView, ViewGroup parent) {
				if(contentView==null){
					contentView= View.inflate(mActivity, R.layout.listcell_myschoolyard, null);
					contentView.setLayoutParams(new AbsListView.LayoutParams(
							android.widget.Gallery.LayoutParams.MATCH_PARENT,Utils.realSchoolListCellHeight(mActivity)));
				}
				JSONObject item = mAdsArr.optJSONObject(position);
				if(item!=null){
					ImageLoader.getInstance().displayImage(item.optString("image"), (ImageView)contentView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				}
				return contentView;
			}
		});
    	mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The fragment is the callback, so the reply arrives in taskFinished, which also
				// ends the pull indicator.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MycampusGet, null, MySchoolyardFragment.this);
			}
		});
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list has two rows above the ads (pull header and mHeaderView)
				JSONObject item = mAdsArr.optJSONObject(position-2);
				// Taps on the two header rows give index -1 or -2; optJSONObject returns null for
				// out-of-range indexes, so those taps end here.
				if(item==null)return;
				JSONObject resource = item.optJSONObject("resource");
				if(resource==null)return;
				DataLoader.getInstance().openResource(mActivity, item.optInt("ownerResource"), resource);
			}
		});
    	// Triggers the first load as soon as the list is built.
    	mListView.startRefresh();
    }
    
    @Override
    protected void onReceive(String action) {
        super.onReceive(action);
        // Only the login change action, matched without case, is acted on, and only by deferring a
        // refresh to onResume.
        if (action.equalsIgnoreCase("LoginStateChange")) {
            mIsNeedRefresh = true;
        }
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mIsNeedRefresh) {
            mIsNeedRefresh = false;
            // setStackFromBottom only relays out the list when the value changes, so it is forced
            // on first to make the following switch back to false take effect.
            if(!mListView.isStackFromBottom())mListView.setStackFromBottom(true);
            mListView.setStackFromBottom(false);
            mListView.startRefresh();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the handler from receiving EventManager messages after the fragment is destroyed.
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void taskFinished(TaskType taskType, Object jsonArrayEntityOrError, boolean isFromCache) {
        super.taskFinished(taskType, jsonArrayEntityOrError, isFromCache);
        // The pull indicator is ended for every result, including null and error results, before
        // any early return.
        if(mListView!=null)mListView.complete();
        if (jsonArrayEntityOrError == null) {
            return;
        }
        if (jsonArrayEntityOrError instanceof Error) {
            // An Error reply is shown as a short toast and leaves every stored array unchanged.
            Toast.makeText(mActivity, ((Error) jsonArrayEntityOrError).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch(taskType){
        case TaskOrMethod_MycampusGet:
        	// The header becomes visible on any non-error MycampusGet reply, even one with no
        	// known keys.
        	if(mHeaderView!=null)mHeaderView.setVisibility(View.VISIBLE);
        	if(jsonArrayEntityOrError instanceof JSONObject){
        		JSONObject data = (JSONObject) jsonArrayEntityOrError;
        		// A missing key leaves the earlier array in place; a key whose value is not an
        		// array stores null and hides that section.
        		if(data.has("banner")){
        			mBannerArr = data.optJSONArray("banner");
        			if(mBannerArr!=null && mBannerArr.length()>0){
        				mHeaderView.findViewById(R.id.header_banner).setVisibility(View.VISIBLE);
        				mPageGuide.setParams(mBannerArr.length(), Utils.dipToPixels(mActivity, 7), Utils.dipToPixels(mActivity, 7));
        				// Starts far from zero so the user can also scroll backwards, and being a
        				// multiple of the length it lands on index 0: 4 banners give 4000000, and
        				// 4000000 % 4 is 0. The product fits in an int only while there are fewer
        				// than 2148 banners.
        				mBannerGallery.setSelection(mBannerArr.length()*1000*1000);
        				mBannerGallery.setLength(mBannerArr.length());
        				mBannerGallery.setDuration(4000);
        				mBannerGallery.setAutoScroll();
        			}else{
        				mHeaderView.findViewById(R.id.header_banner).setVisibility(View.GONE);
        			}
        			// Notified even when the banner section is hidden, so its count drops to 0 for
        			// an empty array.
        			if(mBannerGallery!=null && mBannerGallery.getAdapter()!=null)	((ContentAdapter)mBannerGallery.getAdapter()).notifyDataSetChanged();
        		}
        		if(data.has("services")){
        			mCampusServersArr=data.optJSONArray("services");
        			// The grid is rebound with whatever optJSONArray returned, null included,
        			// which leaves only the "more" cell.
        			if(mGridAdapter!=null)mGridAdapter.notifyDataSetChanged();
        		}
        		if(data.has("notifies")){
        			mNotifiesArr=data.optJSONArray("notifies");
        			if(mNotifiesArr!=null && mNotifiesArr.length()>0){
        				mHeaderView.findViewById(R.id.gallery_bulltin).setVisibility(View.VISIBLE);
        				mHeaderView.findViewById(R.id.lines).setVisibility(View.VISIBLE);
        				// The selection and length here are fixed and do not depend on the notice
        				// count, so the first notice shown depends on the modulo: 3000000 gives
        				// index 0 for 2 notices but index 3 for 7.
        				mBulltinGallery.setSelection(1000*1000*3);
        				mBulltinGallery.setLength(3);
        				mBulltinGallery.setDuration(5300);
        				mBulltinGallery.setAutoScroll();
        			}else{
        				mHeaderView.findViewById(R.id.gallery_bulltin).setVisibility(View.GONE);
        				// The divider lines are shown and hidden together with the notice gallery.
        				mHeaderView.findViewById(R.id.lines).setVisibility(View.GONE);
        			}
        			if(mBulltinGallery!=null && mBulltinGallery.getAdapter()!=null)	((ContentAdapter)mBulltinGallery.getAdapter()).notifyDataSetChanged();
        		}
        		if(data.has("ads")){
        			mAdsArr=data.optJSONArray("ads");
        			// Rebinding the list redraws the ad rows; the header rows above them are
        			// unaffected.
        			if(mListViewAdapter!=null)mListViewAdapter.notifyDataSetChanged();
        		}
        	}
            break;
        }
    }
}
