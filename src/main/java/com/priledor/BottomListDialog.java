/*
 * Builds a menu dialog with one button per supplied string, then a cancel button, stacked in a
 * grey vertical LinearLayout. The constructor builds the whole view and Dialog at once. Every
 * button shares one click listener that reads the button's tag (the item index, or -1 for cancel).
 * The listener passes that tag to the registered OnItemSelectListener, if there is one, and then
 * cancels the dialog.
 */
package com.priledor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import java.util.ArrayList;

public class BottomListDialog {

	Context mContext;
	// 按钮文字
	ArrayList<String> mItemText;
	// 按钮点击接口
	OnItemSelectListener mOnItemSelectListener;
	// 半透菜单对话框
	Dialog mDialog;
	// 菜单容器
	LinearLayout view;

	/**
	 * The context must be an Activity, because initView casts it to read the display height.
	 */
	public BottomListDialog(Context context, ArrayList<String> items) {
		this.mContext = context;
		this.mItemText = items;
		initView();
	}

	private void initView() {
		view = new LinearLayout(mContext);
		view.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		view.setLayoutParams(vParams);
		view.setBackgroundColor(Color.rgb(166, 166, 166));
		// Tags run 0..size-1 in list order, so a callback position indexes straight into items.
		for (int i = 0; i < mItemText.size(); i++) {
			Button btn = new Button(mContext);
			btn.setText(mItemText.get(i));
			btn.setTextColor(Color.rgb(75, 75, 75));
			btn.setPadding(0, Utils.dipToPixels(mContext, 10), 0,
					Utils.dipToPixels(mContext, 10));
			btn.setBackgroundResource(R.drawable.bottom_pop_selector);
			btn.setTextSize(16);
			ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, Utils.dipToPixels(mContext, 50));
			btn.setLayoutParams(btnParams);
			btn.setTag(i);
			btn.setOnClickListener(clickListener);
			// Inside the loop this test holds for every i, so each item button gets a 0.5dp grey
			// separator line just above it.
			if (i < mItemText.size()) {
				TextView line = new TextView(mContext);
				line.setBackgroundColor(Color.rgb(210, 210, 210));
				ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						Utils.dipToPixels(mContext, 0.5f));
				line.setLayoutParams(lineParams);
				view.addView(line);
			}
			view.addView(btn);
		}

		Button btn_cancle = new Button(mContext);
		btn_cancle.setText(mContext.getString(R.string.cancel));
		btn_cancle.setTextColor(Color.rgb(75, 75, 75));
		btn_cancle.setPadding(0, Utils.dipToPixels(mContext, 5), 0,
				Utils.dipToPixels(mContext, 10));
		btn_cancle.setBackgroundResource(R.drawable.bottom_pop_selector);
		btn_cancle.setTextSize(16);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				Utils.dipToPixels(mContext, 50));
		btn_cancle.setLayoutParams(btnParams);
		// The margin is set on the same params object already passed to the button, so it still
		// applies when the button is added to the layout.
		btnParams.topMargin = Utils.dipToPixels(mContext, 5);
		// -1 marks cancel. A listener receives it like any index and must not use it to index
		// items.
		btn_cancle.setTag(-1);
		btn_cancle.setOnClickListener(clickListener);
		view.addView(btn_cancle);

		mDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.x = 0;
		// Setting y to the full display height pushes the window as far down the screen as it can
		// go.
		wl.y = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Pushes the changed x, y, width and height to the dialog window.
		mDialog.onWindowAttributesChanged(wl);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		// The guard stops a second show() call while the dialog is already visible.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public boolean isShowing() {
		return mDialog == null ? false : mDialog.isShowing();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			// The listener is told before the dialog closes. The dialog closes after every click,
			// including cancel.
			int position = (Integer) clickedView.getTag();
			if (mOnItemSelectListener != null) {
				mOnItemSelectListener.onItemClick(position);
			}
			mDialog.cancel();
		}
	};

	public interface OnItemSelectListener {
		public abstract void onItemClick(int position);
	}

	public void setItemSelectListener(OnItemSelectListener onItemClickListener) {
		this.mOnItemSelectListener = onItemClickListener;
	}
}
