/*
 * Passes a reply's name, content and time unchanged to ReplyCommentItemView and adds nothing else.
 */
package com.zc.hsxy.store.widget;

import android.content.Context;

import com.zc.hsxy.store.itemview.ReplyCommentItemView;

/**
 * 评价下的一条回复
 */
public class ReplyItemView extends ReplyCommentItemView {

	public ReplyItemView(Context context, String name, String content, String time) {
		super(context, name, content, time);
	}
}
