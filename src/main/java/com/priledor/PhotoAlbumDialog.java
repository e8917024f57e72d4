/*
 * Shows a bottom list with an optional camera row and an album row, and maps the tapped position
 * back to fixed ids so callers need not know whether the camera row was there.
 */
package com.priledor;

import android.content.Context;

import com.zc.hsxy.R;

import java.util.ArrayList;

/**
 * 选图方式底部菜单：拍照 dialog_item1、相册 dialog_item2、取消 dialog_item3
 */
public class PhotoAlbumDialog {

	public interface OnItemSelectListener {
		void onItemClick(int viewId);
	}

	private final Context mContext;
	private boolean mShowCamera = true;
	private OnItemSelectListener mListener;
	private BottomListDialog mDialog;

	public PhotoAlbumDialog(Context context) {
		mContext = context;
	}

	public void isShowCamera(boolean show) {
		mShowCamera = show;
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	public void show() {
		ArrayList<String> items = new ArrayList<>();
		if (mShowCamera) items.add("拍照");
		items.add("从相册选择");
		mDialog = new BottomListDialog(mContext, items);
		mDialog.setItemSelectListener(position -> {
			// A negative position maps to dialog_item3. With the camera row, 0 gives dialog_item1
			// and 1 gives dialog_item2; without it, 0 gives dialog_item2.
			if (mListener != null) mListener.onItemClick(position < 0 ? R.id.dialog_item3
					: mShowCamera && position == 0 ? R.id.dialog_item1 : R.id.dialog_item2);
		});
		mDialog.show();
	}

	public void cancel() {
		if (mDialog != null && mDialog.isShowing()) mDialog.mDialog.cancel();
	}
}
