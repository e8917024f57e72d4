/*
 * A dialog without a title that shows the loading_custom layout and ignores taps outside it.
 */
package com.priledor.load;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zc.hsxy.R;

/**
 * 加载中对话框（loading_custom 布局）
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context, R.style.transparentFrameWindowStyle);
		// Must come before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_custom);
		setCanceledOnTouchOutside(false);
	}

	public void setCanceleble(boolean cancelable) {
		setCancelable(cancelable);
	}
}
