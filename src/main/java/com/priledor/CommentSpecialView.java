/*
 * Comment input bar built in code. A horizontal row holds an emoji toggle, a text field and a send
 * button, and a hidden 8-column emoji grid sits below it. The toggle and requestFouce switch
 * between the soft keyboard and the grid. Sending goes to the listener set with setOnSendListener,
 * or else by reflection to a public onSendClick(View) on the hosting Context. resetCustomEditview
 * clears the input and then notifies the reset listener.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论输入栏：表情按钮、输入框、发送按钮，下方为表情面板。
 * 发送时回调 setOnSendListener 设的监听，没有则调用所在 Activity 的 onSendClick(View)
 */
public class CommentSpecialView extends LinearLayout {

	public interface OnResetViewListener {
		void onResetView();
	}

	protected final LinearLayout mBar;
	/**
	 * Default hint, applied at construction and restored by every reset.
	 */
	protected CharSequence mHint = "写评论...";
	private EditText mEdit;
	private GridView mEmoji;
	private OnClickListener mOnSendListener;
	private OnResetViewListener mOnResetViewListener;

	public CommentSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBar = new LinearLayout(context);
		mBar.setGravity(Gravity.CENTER_VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		addView(mBar, -1, -2);

		TextView face = new TextView(context);
		// Code point 0x1F600 needs two UTF-16 chars, so it goes through Character.toChars instead
		// of a char cast.
		face.setText(new String(Character.toChars(0x1F600)));
		face.setTextSize(24);
		face.setPadding(16, 0, 16, 0);
		face.setOnClickListener(v -> {
			// When the grid is open, a tap returns to typing. Otherwise the keyboard is hidden
			// first and the grid is shown in its place.
			if (isEmojiShow()) {
				requestFouce();
			} else {
				hideKeyBoard(null);
				mEmoji.setVisibility(VISIBLE);
			}
		});
		mBar.addView(face);

		mEdit = new EditText(context);
		mEdit.setHint(mHint);
		mEdit.setOnClickListener(v -> mEmoji.setVisibility(GONE));
		// Width 0 with weight 1 makes the field fill the space left between the toggle and the
		// send button.
		mBar.addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(v -> {
			if (mOnSendListener != null) {
				mOnSendListener.onClick(v);
			} else {
				try {
					// getMethod finds only public methods, including inherited ones. If the
					// Context lacks onSendClick(View), the exception is printed and the click does
					// nothing.
					getContext().getClass().getMethod("onSendClick", View.class).invoke(getContext(), v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mBar.addView(send);

		// Uses 32 consecutive code points from 0x1F600, so grid position i maps to emojis[i].
		final String[] emojis = new String[32];
		for (int i = 0; i < emojis.length; i++) {
			emojis[i] = new String(Character.toChars(0x1F600 + i));
		}
		mEmoji = new GridView(context);
		mEmoji.setNumColumns(8);
		mEmoji.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emojis));
		// append adds the emoji at the end of the text, not at the cursor.
		mEmoji.setOnItemClickListener((parent, view, position, id) -> mEdit.append(emojis[position]));
		mEmoji.setVisibility(GONE);
		addView(mEmoji, -1, -2);
	}

	public EditText getEditView() {
		return mEdit;
	}

	public boolean isEmojiShow() {
		return mEmoji.getVisibility() == VISIBLE;
	}

	/** 显示输入栏并弹出键盘 */
	public void requestFouce() {
		// Also makes the whole bar visible, so this call reopens a bar that was hidden.
		setVisibility(VISIBLE);
		mEmoji.setVisibility(GONE);
		mEdit.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEdit, 0);
	}

	/**
	 * Uses mEdit's window token, so hiding only works while the field is attached to a window.
	 */
	public void hideKeyBoard(Activity activity) {
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
	}

	/** 清空输入、收起键盘和表情，恢复默认提示 */
	public void resetCustomEditview(Activity activity) {
		mEdit.setText("");
		// Restores mHint and discards any hint set through setEditViewHint.
		mEdit.setHint(mHint);
		mEmoji.setVisibility(GONE);
		hideKeyBoard(activity);
		// Called last, after the text, grid and keyboard have been reset.
		if (mOnResetViewListener != null) mOnResetViewListener.onResetView();
	}

	public void setEditViewHint(String hint) {
		mEdit.setHint(hint);
	}

	public void setEditViewText(String text) {
		mEdit.setText(text);
	}

	public void setOnSendListener(OnClickListener listener) {
		mOnSendListener = listener;
	}

	public void setOnResetViewListener(OnResetViewListener listener) {
		mOnResetViewListener = listener;
	}
}
