/*
 * Reuses the paged list of SecondHandandLostActivity as a job list. onCreate sets mNativeCode to 3
 * before the parent runs, and the overrides supply the title, a search button that opens
 * SecondHandSearchActivity with nativeCode 3, a RecruitServiceAdapter, and a Gson conversion of
 * the loaded items.
 */
package com.zc.hsxy.job.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandSearchActivity;
import com.zc.hsxy.SecondHandandLostActivity;
import com.zc.hsxy.adapter.RecruitServiceAdapter;
import com.zc.hsxy.entity.RecruitServiceEntity;

import java.util.List;

/**
 * 招聘列表：SecondHandSerach(resourceType 21) 分页，行用 RecruitServiceAdapter，点击看招聘详情，右上角搜索
 */
public class JobListActivity extends SecondHandandLostActivity {

	/** 标题栏右侧文字按钮：由实现设置文字和点击 */
	public interface ButtonListener {
		void setOnClick(TextView rightTextView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the parent's
		// onCreate runs.
		mNativeCode = 3;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initNavibar() {
		setTitleText(R.string.job_list_title);
		setRightText(right -> {
			right.setText(R.string.search_title);
			right.setOnClickListener(v -> startActivity(new Intent(this, SecondHandSearchActivity.class).putExtra("nativeCode", 3)));
		});
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new RecruitServiceAdapter(this, false, false, false);
	}

	@Override
	protected void showItems() {
		// mItems is turned back into JSON text and parsed into typed rows, which are then handed
		// to the adapter through setData.
		List<RecruitServiceEntity.RecruitItemsEntity> list = new Gson().fromJson(mItems.toString(),
				new TypeToken<List<RecruitServiceEntity.RecruitItemsEntity>>() {}.getType());
		((RecruitServiceAdapter) mAdapter).setData(list);
	}
}
