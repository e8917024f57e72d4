/*
 * Base fragment that keeps the activity it is attached to and reads the screen width. It listens
 * for "LoginStateChange" broadcasts and passes the action to the onReceive(String) hook. It shows
 * a layout that is inflated once and reused, and offers one progress dialog that can be cancelled.
 * Its TaskListener callbacks are empty so subclasses can override them. onAttach must run before
 * onCreate, and setContentView must run before onCreateView, because both lifecycle methods read
 * these fields directly.
 */
package com.zc.hsxy.phaset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.zc.hsxy.R;

public class BaseFragment extends Fragment implements TaskListener{
	protected Activity mActivity;
	protected ProgressDialog mProgressDialog;
	protected ViewGroup mMainLayout;
	protected int mWidth;
	protected BroadcastReceiver mBroadcastReceiver;
	
	
	/**
	 * Paging defaults for subclasses that load lists one page at a time.
	 */
	protected static final int PageSize = 20;
	protected int mPageNo = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set here because onAttach runs before onCreate.
		this.mWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("LoginStateChange");
			this.mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Only the "LoginStateChange" action reaches subclasses, through the
					// onReceive(String) hook.
					BaseFragment.this.onReceive(intent.getAction());
				}
			};
			mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same mMainLayout is returned each time the view is rebuilt, so it is removed from
		// any earlier parent first; a view with a parent cannot be added to another one.
		ViewGroup o = (ViewGroup) this.mMainLayout.getParent();
		if (o != null) {
			o.removeAllViews();
		}
		this.mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return this.mMainLayout;
	}
	
	public void setContentView(int resID) {
		// This must run before onCreateView, which dereferences mMainLayout, and after onAttach,
		// because it inflates with mActivity.
		this.mMainLayout = (ViewGroup) ViewGroup.inflate(mActivity, resID, null);
	}
	
	public void taskStarted(TaskType taskType) {
		
		
	}

	public void taskFinished(TaskType taskType, Object result,
			boolean noMoreData) {
		
		
	}

	public void taskIsCanceled(TaskType taskType) {
		
		
	}

	public void showDialogCustom() {
		// Any dialog still showing is cancelled first; the single dialog instance is created on
		// first use and reused after that.
		this.removeDialogCustom();
		if (this.mProgressDialog == null) {
			this.mProgressDialog = new ProgressDialog(mActivity);
			this.mProgressDialog.setIndeterminate(false);
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			this.mProgressDialog.setCancelable(true);
			this.mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							BaseFragment.this.onCancelMethod();
						}
					});
		}
		try {
			this.mProgressDialog.show();
			// The default progress layout is replaced with loading_custom after show(); failures
			// are printed and ignored.
			this.mProgressDialog.setContentView(R.layout.loading_custom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs whenever the dialog is cancelled, by the back key or by removeDialogCustom,
	 * because cancel() fires the cancel listener.
	 */
	public void onCancelMethod() {

	}

	public void removeDialogCustom() {
		try {
			if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
				this.mProgressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.mBroadcastReceiver != null) {
			// mActivity is still set at this point, because onDetach runs after onDestroy.
			mActivity.unregisterReceiver(this.mBroadcastReceiver);
		}
	}
	
	protected void onReceive(String action) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// The host activity is registered with DataLoader on every resume; errors are
			// swallowed.
			DataLoader.getInstance().pushApplication(mActivity);
		} catch (Exception e) {
			
		}
	}
	
	public void onClick(View view) {
		
	}
}
