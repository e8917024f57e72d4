/*
 * A clickable span whose colors follow mPressed and whose click opens either the own-account
 * screen or another user's page, chosen by mUserId; mPressString is only stored.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.model.DataLoader;
import com.model.UIHelper;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;

/**
 * 文字中的用户名：按下时变色，点击打开该用户主页（自己则打开我的账号）
 */
public class TouchableSpan extends ClickableSpan {

	/**
	 * Read by updateDrawState; it has no setter here, so only code in this package can change it.
	 */
	boolean mPressed;
	private final Context mContext;
	private final int mNormalColor, mPressedColor, mPressedBgColor;
	private String mPressString;
	private String mUserId;

	public TouchableSpan(Context context, int normalColor, int pressedColor, int pressedBgColor) {
		mContext = context;
		mNormalColor = normalColor;
		mPressedColor = pressedColor;
		mPressedBgColor = pressedBgColor;
	}

	public void setPressString(String pressString) {
		mPressString = pressString;
	}

	public void setPressUserId(String userId) {
		mUserId = userId;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mPressed ? mPressedColor : mNormalColor);
		ds.bgColor = mPressed ? mPressedBgColor : Color.TRANSPARENT;
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// An empty or null id does nothing, not even the login check.
		if (mUserId == null || mUserId.length() == 0) return;
		if (!DataLoader.getInstance().isLogin()) {
			// Shows login instead when the user is not logged in; the cast requires mContext to be
			// an Activity.
			UIHelper.presentLoginActivity((Activity) mContext);
			return;
		}
		Intent intent;
		// A case-insensitive match with the logged-in user's id opens the own-account screen,
		// which gets no id extra.
		if (mUserId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
			intent = new Intent(mContext, MyAccountActivity.class);
		} else {
			intent = new Intent(mContext, PersonPageActivity.class);
			intent.putExtra("id", mUserId);
		}
		mContext.startActivity(intent);
	}
}
