/*
 * Builds one list row in code: a checkbox on the left, then the inflated recruit item layout
 * taking the remaining width. The row's views are exposed as public fields for callers to bind.
 * Two buttons labelled done and edit are created and appended to the item's edit area.
 */
package com.zc.hsxy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * 招聘列表的一行（fm_secend_handand_lost_recruit_item），左侧编辑模式的勾选框，编辑栏有"完成"和"编辑"按钮。
 */
public class SecondHandandLostRecruitItem extends LinearLayout {

	public TextView shlrTvGoing, shlrTitle, shlrStatus, shlrContent, shlrAddress, shlrDate, shlrViewNum;
	public ViewGroup shlrEditLayout;
	public CheckBox shlrCBox;
	public Button shlrBtnFinish, shlrBtnEdit;

	public SecondHandandLostRecruitItem(Context context) {
		super(context);
		shlrCBox = new CheckBox(context);
		addView(shlrCBox);
		// Inflated without attaching so it can be added with its own 0-width, weight-1 params; the
		// lookups below find its views only after this addView.
		View content = LayoutInflater.from(context).inflate(R.layout.fm_secend_handand_lost_recruit_item, this, false);
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		shlrTvGoing = (TextView) findViewById(R.id.recruit_service_tv_isgoing);
		shlrTitle = (TextView) findViewById(R.id.recruit_service_tv_title);
		shlrStatus = (TextView) findViewById(R.id.recruit_service_tv_status);
		shlrContent = (TextView) findViewById(R.id.recruit_service_tv_desc);
		shlrAddress = (TextView) findViewById(R.id.recruit_service_tv_address);
		shlrDate = (TextView) findViewById(R.id.recruit_service_tv_date);
		shlrViewNum = (TextView) findViewById(R.id.secend_handend_lost_item_viewnum);
		shlrEditLayout = (ViewGroup) findViewById(R.id.recruit_service_layout_edit);
		shlrBtnFinish = new Button(context);
		shlrBtnFinish.setText(R.string.done);
		// Appended after whatever the inflated edit area already holds.
		shlrEditLayout.addView(shlrBtnFinish);
		shlrBtnEdit = new Button(context);
		shlrBtnEdit.setText(R.string.edit);
		shlrEditLayout.addView(shlrBtnEdit);
	}
}
