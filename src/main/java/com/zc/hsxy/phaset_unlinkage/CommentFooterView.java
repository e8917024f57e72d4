/*
 * Shows a comment footer that, once setData has been given a resource object, opens
 * CommentListActivity for that resource when tapped.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zc.hsxy.R;
import com.zc.hsxy.phaset.CommentListActivity;

import org.json.JSONObject;

public class CommentFooterView extends FrameLayout {

	Context mContext;
	
	ViewGroup mGroupView;
	
	public CommentFooterView(Context context) {
		super(context);
		initView(context);
	}

	public CommentFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		mGroupView = (ViewGroup)View.inflate(context,R.layout.view_comment_footer,this);
	}
	
	
	/**
	 * Does nothing when obj is null, so the footer has no click handler; each later call with a
	 * non-null obj replaces the listener.
	 */
	public void setData(final JSONObject obj,final int resouceType){
		if(mGroupView!=null&&obj!=null)
			mGroupView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it =	new Intent(mContext,CommentListActivity.class);
					// Passes the resource id, its comment count (0 if missing), the resource type
					// and whether commenting is allowed (true if missing).
					it.putExtra("id", obj.optString("id"));
					it.putExtra("discussionNum", obj.optInt("discussionNum", 0));
					it.putExtra("resouceType", resouceType);
					it.putExtra("allowComment", obj.optBoolean("allowComment", true));
					mContext.startActivity(it);
				}
			});
	}

}
