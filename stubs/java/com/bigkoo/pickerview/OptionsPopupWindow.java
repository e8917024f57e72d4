// Stand-in for the Android-PickerView options popup: one NumberPicker list with 取消 / 确定.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.List;

public class OptionsPopupWindow extends PopupWindow
{
	public interface OnOptionsSelectListener
	{
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public interface OnOptionsCancelListener
	{
		void onOptionsCancel();
	}

	private NumberPicker picker;
	private int count;
	private boolean picked;
	private OnOptionsSelectListener selectListener;
	private OnOptionsCancelListener cancelListener;

	public OptionsPopupWindow(Context context)
	{
		super(context);
		LinearLayout root = new LinearLayout(context), bar = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		Button cancel = new Button(context), ok = new Button(context);
		cancel.setText("取消");
		ok.setText("确定");
		bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		picker = new NumberPicker(context);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		root.addView(bar);
		root.addView(picker);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		cancel.setOnClickListener(v -> dismiss());
		ok.setOnClickListener(v -> {
			picked = true;
			if (count > 0 && selectListener != null)
				selectListener.onOptionsSelect(picker.getValue(), 0, 0);
			dismiss();
		});
		// 非“确定”的关闭都算取消
		setOnDismissListener(() -> {
			if (!picked && cancelListener != null)
				cancelListener.onOptionsCancel();
			picked = false;
		});
	}

	public void setPicker(List<String> options)
	{
		count = options.size();
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(Math.max(count - 1, 0));
		picker.setDisplayedValues(count > 0 ? options.toArray(new String[0]) : null);
	}

	public void setSelectOptions(int option1)
	{
		picker.setValue(option1);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener)
	{
		selectListener = listener;
	}

	public void setOnOptionsCancelListener(OnOptionsCancelListener listener)
	{
		cancelListener = listener;
	}
}
