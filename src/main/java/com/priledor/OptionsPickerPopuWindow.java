/*
 * Reuses the drop-down list popup to show plain strings taken from a JSON array and reports the
 * chosen index and string. backgroundAlpha sets the host activity window's alpha, and dismiss
 * always sets it back to 1.
 */
package com.priledor;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import org.json.JSONArray;

/**
 * 底部选项弹窗（如取消订单原因），打开时背景变暗
 */
public class OptionsPickerPopuWindow extends OrgDepartPopupView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int index, String choose);
	}

	private Activity mActivity;
	private String[] mOptions;

	public OptionsPickerPopuWindow(Activity activity, JSONArray options) {
		super(activity);
		mActivity = activity;
		// A null array gives zero options and an empty list.
		int n = options == null ? 0 : options.length();
		mOptions = new String[n];
		for (int i = 0; i < n; i++) {
			mOptions[i] = options.optString(i);
		}
		setDataStrList(mOptions);
	}

	public void setOnoptionsSelectListener(final OnOptionsSelectListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mOptions is filled once in the constructor in the same order the adapter shows,
				// so position indexes it directly; the base class has already dismissed the popup
				// when this runs.
				listener.onOptionsSelect(position, mOptions[position]);
			}
		});
	}

	public void backgroundAlpha(float alpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = alpha;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(1f);
	}
}
