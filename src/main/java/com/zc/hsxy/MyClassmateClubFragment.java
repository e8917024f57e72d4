/*
 * Shows a pull-to-refresh list of communities loaded page by page through DataLoader, and opens a
 * community's details when a row is tapped. Pulling down requests page 1 with 20 items and
 * replaces mDataArr. Pulling up increments mPageNo and asks for the next page, which taskFinished
 * appends. taskFinished also decides whether further pages may be requested. A Handler registered
 * with EventManager in onCreate, and removed in onDestroy, patches a listed community's applicant
 * count in place when a message with what 7 arrives.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MyClassmateClubFragment extends EventFragment{

	private PullToRefreshListView mListView;
	private ContentAdapter mAdapter;
	// Backs the adapter: null until the first successful load, replaced on refresh and extended on
	// read-more.
	private JSONArray mDataArr;
	private Handler mHandler;
	private boolean mIsNeedRefresh=false;
	// True while a read-more request is outstanding; taskFinished reads it to choose between
	// appending and replacing, and to roll back mPageNo on failure.
	private boolean mIsReadmore=false;
	// Page number of the last request, starting at 1.
	private int mPageNo=1;
	
	@Override
    protected void eventHandle(EventMessage msg) {
	   // An event of type 2 reloads the list from the first page by triggering the pull-to-refresh
	   // listener.
	   if (msg.getType() == 2) {
		   mListView.startRefresh();
	   }
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_myclassmate_club, null);
		initListView();

		// The handler is kept in mHandler so that onDestroy can unregister the same instance.
		EventManager.getInstance().setHandlerListenner(mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] msgArr=(Object[])msg.obj;
				
				switch (msg.what) {
				// applicant count changed: msg.obj holds {community id, applicants}
				case 7:
					if (mDataArr!=null&&mDataArr.length()!=0) {
						for (int i = 0; i < mDataArr.length(); i++) {
							JSONObject tjson=mDataArr.optJSONObject(i);
							if (tjson==null) {
								continue;
							}
							// Ids compare case-insensitively, and only the first matching entry is
							// updated before the loop stops.
							if (tjson.has("id")&&tjson.optString("id").equalsIgnoreCase((String) msgArr[0])) {
								try {
									tjson.put("applicants", msgArr[1]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
						
						// The JSON object was changed in place, so redrawing the rows is enough to
						// show the new count.
						if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initListView(){
		mListView=(PullToRefreshListView)mMainLayout.findViewById(R.id.pullto_listview);
		mListView.setAdapter(mAdapter=new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rootView=convertView;
				if (rootView==null) {
					rootView=View.inflate(mActivity, R.layout.listcell_myclassmate_club, null);
					// New rows get a fixed height of 150 dp.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Utils.dipToPixels(mActivity,150));
					rootView.setLayoutParams(params);
				}
				
				JSONObject tjson=mDataArr.optJSONObject(position);
				if (tjson!=null) {
					((TextView)rootView.findViewById(R.id.textview_title)).setText(tjson.optString("name"));
					((TextView)rootView.findViewById(R.id.textview_count)).setText(tjson.optString("applicants"));
					ImageLoader.getInstance().displayImage(tjson.optString("image"), (ImageView)rootView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				}
				return rootView;
			}
			
			@Override
			public int getCount() {
				// Gives zero rows while no data has loaded.
				return (mDataArr!=null&&mDataArr.length()>0)?mDataArr.length():0;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent tIntent=new Intent(mActivity,CommunitydetailsActivity.class);
				if (mDataArr!=null&&mDataArr.length()>0) {
					// The tapped position is reduced by one before indexing the data, so position
					// 1 opens the first community; with no data loaded, the activity starts
					// without an id extra.
					JSONObject jobj=mDataArr.optJSONObject(position-1);
					tIntent.putExtra("id", jobj.optString("id"));
				}
				startActivity(tIntent);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// mIsReadmore is cleared here, so the returned page replaces the list instead
				// of appending.
				mIsReadmore=false;
				mPageNo=1;
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("pageNo", mPageNo);
				map.put("pageSize", 20);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommunityListCommunities,map, MyClassmateClubFragment.this);
			}
		});
		// Read-more stays off until a loaded page turns out to be full.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				mIsReadmore=true;
				// Advanced before the request is sent; taskFinished steps it back if the request
				// fails.
				mPageNo++;
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("pageNo", mPageNo);
				map.put("pageSize", 20);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommunityListCommunities,map, MyClassmateClubFragment.this);
			}
		});
		// Starts the first load as soon as the list is set up.
		mListView.startRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handler added in onCreate, so EventManager no longer delivers count
		// updates to this fragment.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}
	
	@Override
	public void taskFinished(TaskType type, Object result, boolean isPartialFailed) {
		super.taskFinished(type, result, isPartialFailed);
		// The refresh or read-more indicator is stopped for every result, failures included.
		mListView.complete();

		// A failed read-more undoes the page advance: after a failed request for page 3, mPageNo
		// returns to 2, so the next pull asks for page 3 again.
		if ((result==null||result instanceof Error)&&mIsReadmore) {
			mIsReadmore=false;
			mPageNo--;
		}

		if (result==null) {
			return;
		}
		
		if (result instanceof Error) {
			Toast.makeText(this.mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		switch (type) {
		case TaskOrMethod_CommunityListCommunities:
			if (result instanceof JSONObject) {
				JSONObject jobj=(JSONObject) result;
				if (jobj.has("items")) {
					JSONArray tarr=jobj.optJSONArray("items");
					
					// A page of 20 items, the requested size, counts as full and enables
					// read-more; a page of 19 or fewer marks the end of the list.
					if (tarr!=null&&tarr.length()>19) {
						mListView.setRemoreable(true);
					}else {
						mListView.setRemoreable(false);
					}
					
					// Appends the page for a read-more and replaces the list for a refresh.
					if (mIsReadmore) {
						mIsReadmore=false;
						mDataArr=DataLoader.getInstance().joinJSONArray(mDataArr,tarr);
					}else {
						mDataArr=tarr;
					}
				}else {
					mListView.setRemoreable(false);
				}
			}else {
				mListView.setRemoreable(false);
			}
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
