/*
 * Base fragment that keeps the host activity from attach to detach and uses it for screen width, a
 * receiver for "LoginStateChange" broadcasts and dialogs. The receiver passes each action on to
 * onReceive for subclasses to override. A subclass calls setContentView before onCreateView, which
 * returns that layout. The class also gives empty task callbacks, a cancelable progress dialog,
 * and a delayed pull-to-refresh run once after mIsNeedRefresh is set.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

public class BaseFragment extends Fragment implements TaskListener  {

	protected ProgressDialog mProgressDialog;
	protected BroadcastReceiver mBroadcastReceiver;

	protected Activity mActivity;
	protected int mWidth;//屏幕宽度
	protected boolean mIsNeedRefresh = false;//需要刷新
	protected static final int PageSize = 20;
	protected int mPageNo = 1; 
	protected boolean mIsReadMore = false; 
	protected ViewGroup mMainLayout; 
	protected PullToRefreshListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is set in onAttach, which the fragment lifecycle runs before onCreate.
		mWidth=mActivity.getWindowManager().getDefaultDisplay().getWidth();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LoginStateChange");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) { 
				BaseFragment.this.onReceive(intent.getAction());
			}
		};
		mActivity.registerReceiver(mBroadcastReceiver, filter);
	}

	public void setContentView(int id){
		// Inflated with no parent and kept in a field, so that onCreateView can return the same
		// view each time; it is null until this is called.
		mMainLayout =( ViewGroup) ViewGroup.inflate(mActivity, id, null); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is created again, the kept layout may still sit in the old container, and
		// adding a view that already has a parent throws IllegalStateException.
		ViewGroup viewGroup=(ViewGroup) mMainLayout.getParent();
		if (viewGroup!=null) {
			viewGroup.removeAllViews();
		}
		mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mMainLayout;
	}

	public void showDialogCustom() {
		// Dismisses a dialog that is already showing, so repeated calls reuse one dialog instead
		// of stacking them.
		removeDialogCustom();
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setIndeterminate(false); 
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					onCancelMethod();
				}
			});
		}
		try {
			mProgressDialog.show();
			// Called after show(), so the custom layout replaces the content the dialog set up
			// while it was being shown.
			mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onCancelMethod(){}//子类重载，处理Progress点击cancel事件
	public void removeDialogCustom() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void taskStarted(TaskType task) {
	}
	@Override
	public void taskFinished(TaskType task, Object result, boolean isClientError) {
	}	
	@Override
	public void taskIsCanceled(TaskType task) {	
	}		 
	public void onClick(View v) {
	}	  
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to an activity it has left.
		this.mActivity = null;
	} 
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		if (mBroadcastReceiver != null) {
			// Pairs with the register call in onCreate.
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}
	}
	protected void onReceive(String action) {
	}
	protected void onLoginLogoutRefreah() {
		// Runs once for each time the flag is set, because it is cleared before the refresh is
		// posted.
		if (mIsNeedRefresh && mListView != null) {
			mIsNeedRefresh = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again inside the runnable because mListView may change during the
					// 300 ms delay.
					if (mListView != null) {
						if (!mListView.isStackFromBottom()) {
							mListView.setStackFromBottom(true);
						}
						mListView.setStackFromBottom(false);
						mListView.startRefresh();
					} 
				}
			}, 300);
		}
	} 
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any exception is swallowed, so a failure here never interrupts onResume.
			DataLoader.getInstance().pushApplication(mActivity);
		} catch (Exception e) {
		}
	}
}
