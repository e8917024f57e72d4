/*
 * Shows one opinion text taken from the auditResult field of a JSON object. setData clears the
 * view first, and for a null object leaves it empty instead of inflating the layout.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONObject;

public class OpinionView extends FrameLayout{
	ViewGroup mGroupView;

	public OpinionView(Context context) {
		super(context);
	}

	public OpinionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initView(Context context){
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_opinion_view, this);
	}
	
	public void setData(Context context, JSONObject obj){
		this.removeAllViews();
		if(obj == null)
			return;
		initView(context);
		((TextView)mGroupView.findViewById(R.id.tv_opinion)).setText(obj.optString("auditResult"));
	}
}
