/*
 * Renders an avatar question as its title and a 70dp square image of the user's stored avatar,
 * taken from DataLoader rather than from obj.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONObject;

/**
 * 头像题：用户已有头像（gktx）时只显示它，提交时由 OnLineTransactFragment 取用
 */
public class UserAvatarView extends LinearLayout {

	public UserAvatarView(Context context) {
		super(context);
	}

	public void setData(Context context, JSONObject obj) {
		if (!TransactEdtTextView.initTitle(this, context, obj))
			return;
		ImageView image = new ImageView(context);
		int size = Utils.dipToPixels(context, 70);
		addView(image, new LayoutParams(size, size));
		// The image reflects the user's profile key "gktx", not any value in the question object.
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUsetInfoKey("gktx"), image, ImageLoaderConfigs.displayImageOptionsBg);
	}
}
