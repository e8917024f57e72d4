/*
 * Shows hobby groups sorted by type in a pull-to-refresh expandable list that keeps every type
 * expanded. Each refresh requests the whole type list through DataLoader. taskFinished stores the
 * response's items array in mDataList. The adapter reads that array for group rows (types) and for
 * child rows (each type's hobbyGroups array). Tapping a child opens HobbyGroupListActivity with
 * that group's JSON. The first load starts from onCreate when setIsUnlinkage(true) came first,
 * from setColumn, or from a type 2 event.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshExpandableListView;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyClassmateHobbyGroupFragment extends EventFragment {

	/**
	 * Holds the last response that contained items; it stays null until then, which setColumn uses
	 * to tell that nothing has loaded.
	 */
	JSONObject mDataObj;
	/**
	 * Items array of that response: one entry per type, each with a name and a hobbyGroups array.
	 */
	JSONArray mDataList;
	
	private BaseExpandableListAdapter mAdapter;
	private PullToRefreshExpandableListView mExListView;
	/**
	 * Read only in onCreate, so setIsUnlinkage must be called before onCreate for the fragment to
	 * load itself.
	 */
	boolean mIsUnlinkage=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_myclassmate_hobbygroup, null);
		initListView();
		
		if (mIsUnlinkage) {
			// The refresh is posted to run 100 ms later instead of being started directly inside
			// onCreate.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mExListView!=null) {
						mExListView.startRefresh();
					}
				}
			}, 100);
		}
	}
	
	@Override
    protected void eventHandle(EventMessage msg) {
	   if (msg.getType() == 2) {
		   // Type 2 events reload the data directly, without showing the pull indicator.
		   refreshDataSource();
		   updataForce=true;
	   }
    } 
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag set in eventHandle is cleared on the next resume.
		if (updataForce) {
			updataForce=false;
		}
	}

	public void refreshDataSource(){
		// No parameters are sent, because the whole type list arrives in one response, so this
		// screen has no paging.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListTypes, null,this);
	}
	
    public void setIsUnlinkage(boolean isEnable) {
		mIsUnlinkage=isEnable;
	}
	
	public void setColumn(JSONObject object){
		// The argument is not read. A refresh runs 200 ms later only when one was flagged or
		// nothing has loaded yet, so repeated calls after a load do nothing.
		if (mIsNeedRefresh||mDataObj==null) {
			mIsNeedRefresh=false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mExListView.startRefresh();
				}
			}, 200);
		}
	}
	
	private void initListView() {
		mExListView = (PullToRefreshExpandableListView) mMainLayout.findViewById(R.id.pullto_exlistview);
		mExListView.setAdapter(mAdapter = new BaseExpandableListAdapter(){

			@Override
			public int getGroupCount() {
				return (mDataList!=null&&mDataList.length()>0)?mDataList.length():0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				// Returns null while no data has loaded, which the callers below check for.
				return (mDataList!=null&&mDataList.length()>0)?mDataList.optJSONObject(groupPosition):null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Ids are constant and hasStableIds returns false, so the list does not rely on
				// them.
				return 0;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
				View view=convertView;
				
				if (view==null) {
					view=LayoutInflater.from(mActivity).inflate(R.layout.listcell_myclassmate_hobbygroup_group, null);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity,25));
					view.setLayoutParams(params);
				}
				
				JSONObject tObj=(JSONObject) getGroup(groupPosition);
				if (tObj!=null) {
					((TextView)view.findViewById(R.id.textview)).setText(String.format(mActivity.getResources().getString(R.string.hobbygroup_group),tObj.optString("name"),getChildrenCount(groupPosition)));
				}
				return view;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				JSONObject tObj=(JSONObject) getGroup(groupPosition);
				// A type with a missing or empty hobbyGroups array gets no child rows.
				if (tObj!=null&&tObj.has("hobbyGroups")) {
					JSONArray tarr=tObj.optJSONArray("hobbyGroups");
					if (tarr!=null&&tarr.length()>0) {
						return tarr.length();
					}
				}
				return 0;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				JSONObject tObj=(JSONObject) getGroup(groupPosition);
				if (tObj!=null&&tObj.has("hobbyGroups")) {
					JSONArray tarr=tObj.optJSONArray("hobbyGroups");
					if (tarr!=null&&tarr.length()>0) {
						return tarr.optJSONObject(childPosition);
					}
				}
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
				View view=convertView;
				
				if (view==null) {
					view=LayoutInflater.from(mActivity).inflate(R.layout.listcell_myclassmate_hobbygroup_child, null);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity,50));
					view.setLayoutParams(params);
				}
				
				JSONObject tObj=(JSONObject) getChild(groupPosition, childPosition);
				if (tObj!=null) {
					((TextView)view.findViewById(R.id.textview)).setText(tObj.optString("name"));
					ImageLoader.getInstance().displayImage(tObj.optString("image"), (ImageView)view.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsPreRound);
				}
				return view;
			}

			@Override
			public boolean isChildSelectable(int groupPosition,int childPosition) {
				return true;
			}});
		
		mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes group taps, so users cannot collapse groups and they
				// stay as updataPageData expanded them.
				return true;
			}
		});
		mExListView.setonRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDataSource();
			}
		});
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {

				if (mDataList!=null&&mDataList.length()>0) {
					JSONObject tOjb=mDataList.optJSONObject(groupPosition);
					if (tOjb!=null&&tOjb.has("hobbyGroups")) {
						JSONArray tarr=tOjb.optJSONArray("hobbyGroups");
						if (tarr!=null&&tarr.length()>0) {
							Intent tIntent=new Intent(mActivity,HobbyGroupListActivity.class);
							// The child's JSON is passed as a string extra named data.
							tIntent.putExtra("data", tarr.optJSONObject(childPosition).toString());
							startActivity(tIntent);
						}
					}
				}
				
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}
	
	@Override
	public void taskFinished(TaskType type, Object result, boolean isPartialFailed) {
		super.taskFinished(type, result, isPartialFailed);
		
		if (mExListView!=null) {
			// The refresh indicator is stopped before any result check, so failures end it too.
			mExListView.onRefreshComplete();	
		}
		
		if (result==null) {
			return;
		}
		
		if (result instanceof Error) {
			try {
				// Any exception raised while showing the toast is ignored.
				Toast.makeText(this.mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return;
		}

		switch (type) {
		case TaskOrMethod_HobbygroupListTypes:
			if (result instanceof JSONObject) {
				JSONObject tobj=(JSONObject) result;
				// A response without items leaves the previous data in place, but the list is
				// still rebuilt below.
				if (tobj.has("items")) {
					mDataObj=tobj;
					mDataList=mDataObj.optJSONArray("items");
				}
			}
			updataPageData();
			break;
		default:
			break;
		}
	}
	
	private void updataPageData() {

		// Setting the adapter again rebuilds the rows from mDataList before the groups are
		// expanded.
		mExListView.setAdapter(mAdapter);
		// Every group is expanded, since blocked group taps leave no other way to open them.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {  
			mExListView.expandGroup(i); 
		}  
	}
}
