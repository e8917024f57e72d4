/*
 * Static helpers shared by lists: setViewStatus toggles a header's children, and the three
 * owner-resource helpers map code 2, code 3 and every other code to an icon, a label and a text
 * color.
 */
package com.zc.hsxy.phaset.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zc.hsxy.R;

/**
 * 列表公用定义：头部显示隐藏、内容类型(ownerResource)的标签
 */
public class Definds {

	/** 列表头部隐藏时仍占位，所以改子View的显示 */
	public static void setViewStatus(View view, int visibility) {
		// For a ViewGroup only the direct children change, and the group keeps its own visibility.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setVisibility(visibility);
			}
		} else if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static int getOwnerResourceId(int ownerResource, String nativeCode) {
		return ownerResource == 2 ? R.drawable.owner_type_2 : ownerResource == 3 ? R.drawable.owner_type_3 : R.drawable.owner_type_4;
	}

	public static String getOwnerTypeName(Context context, int ownerResource, String nativeCode) {
		return ownerResource == 2 ? context.getString(R.string.unlinkage_hometype_community) : ownerResource == 3 ? "活动" : "资讯";
	}

	public static int getOwnerTypeTextColor(Context context, int ownerResource, String nativeCode) {
		return ownerResource == 2 ? 0xff4caf50 : ownerResource == 3 ? 0xfff5a623 : context.getResources().getColor(R.color.color_main_tone);
	}
}
