/*
 * Shows a popup that lists cancellation reasons for one order, lets the user pick one, and sends a
 * cancel request for it. Construction dims the host Activity window to 0.5 alpha, and dismiss
 * restores it to 1. mPosition starts at 0, so the first reason is preselected. Row clicks update
 * mReason and mPosition and redraw the list, so the adapter highlights the chosen row. The confirm
 * button shows a progress dialog and starts the cancel task with this popup as its listener.
 * taskFinished then hides the progress dialog and either toasts an Error result or, on any other
 * result, sends event 58 and dismisses.
 */
package com.priledor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskListener;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;

public class CancleOrderPopwindow extends PopupWindow implements TaskListener {
	private Context mContext;
	private View mView;
	private ListView listview;

	private final JSONArray mCancleReason;
	private String mOrderNum;

	private ProgressDialog mProgressDialog;

	private MyContentAdapter mAdapter;
	
	private String mReason;
	private int mPosition;

	public CancleOrderPopwindow(Context context, String orderNum,JSONArray cancleReason) {
		super(context);
		this.mContext = context;
		this.mOrderNum = orderNum;
		this.mCancleReason = cancleReason;
		// mPosition is still 0 here, so the first reason is the default. optString returns an
		// empty string rather than throwing if index 0 is missing.
		this.mReason = mCancleReason.optString(mPosition);
		backgroundAlpha(0.5f);
		initView();
	}

	@Override
	public void dismiss() {
		// Each dismiss path, whether a button, an outside tap or task success, goes through here,
		// so the dimmed background is always restored.
		super.dismiss();
		backgroundAlpha(1f);
	}

	private void initView() {
		mView = View.inflate(mContext, R.layout.store_order_cancle_orders, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Takes 1.8/5 of the screen height. For example, with 1920 px: 1920 / 5 = 384, then 384 *
		// 1.8 = 691.2, which truncates to 691.
		int screenHegit = (int) (Utils.getScreenHeight(mContext) / 5 * 1.8);
		setHeight(screenHegit);
		setFocusable(true);
		// A background drawable must be set for outside touches to dismiss a PopupWindow.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_animation_store_car); // 事先已经定义好了一个动画的style
		listview = (ListView) mView.findViewById(R.id.cancleOrderListview);
		mAdapter = new MyContentAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				mReason = mCancleReason.optString(position);
				mPosition = position;
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mView.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dismiss();
			}
		});
		
		mView.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				showDialog();
				// Sends the order number with the currently selected reason. The result comes back
				// through taskFinished, because this popup is the TaskListener.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CancelOrders,  DataLoader.getInstance().shopAndOrdersCancelOrders(mOrderNum, mReason),CancleOrderPopwindow.this);
			}
		});
	}

	protected void showDialog() {
		if (mProgressDialog ==null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Back cancels only the progress dialog. The empty cancel listener leaves the request
			// running.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
		mProgressDialog.show();
	}

	/**
	 * 删除Dialog
	 */
	public void removeDialogCustom() {
		// Failures while closing the progress dialog are swallowed, so taskFinished still goes on
		// to its toast or dismiss.
		try {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		try {
			// A context that is not an Activity makes the cast throw. The exception is caught and
			// printed, and the window keeps its alpha.
			WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
			lp.alpha = bgAlpha; // 0.0-1.0
			((Activity) mContext).getWindow().setAttributes(lp);
			((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskStarted(TaskType taskType) {
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean success) {
		removeDialogCustom();
		// An Error result only shows its message. The popup stays open so the user can retry.
		if (result instanceof Error) {
			Toast.makeText(mContext, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			switch (taskType) {
			case TaskOrMethod_CancelOrders:
				// Event 58 is broadcast through EventManager before dismiss, so other screens can
				// react to the cancellation.
				EventManager.getInstance().sendMessage(58);
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void taskIsCanceled(TaskType taskType) {
	}

	class MyContentAdapter extends ContentAdapter {

		@Override
		public int getCount() {
			// A null or empty reason array gives zero rows instead of a failure.
			return mCancleReason != null && mCancleReason.length() > 0 ? mCancleReason.length() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.listcell_store_cancle_orders, null);
			}
			// Rows are reused through convertView, so both branches must set the size and color.
			// Otherwise a recycled row could keep the highlight.
			if (mPosition == position) {
				((TextView) convertView.findViewById(R.id.cancle_reason)).setTextSize(20);
				((TextView) convertView.findViewById(R.id.cancle_reason)).setTextColor(mContext.getResources().getColor(R.color.black));
			}else {
				((TextView) convertView.findViewById(R.id.cancle_reason)).setTextSize(15);
				((TextView) convertView.findViewById(R.id.cancle_reason)).setTextColor(mContext.getResources().getColor(R.color.space_color));
			}
			((TextView) convertView.findViewById(R.id.cancle_reason)).setText(mCancleReason.optString(position));
			return convertView;
		}

	}
}
