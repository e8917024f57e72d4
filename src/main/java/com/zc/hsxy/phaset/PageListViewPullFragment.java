/*
 * A base fragment that builds its own view tree in onCreate: a FrameLayout holding the
 * pull-to-refresh list and two hidden overlay views that subclasses can reveal by id. It then asks
 * the subclass for a header and an adapter, and routes refresh, item-click and load-more callbacks
 * to the abstract methods.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevia.EventFragment;
import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉刷新列表 Fragment（ListViewPullActivity 的 Fragment 版）。子类提供头部、适配器和刷新、加载更多、点击处理。
 */
public abstract class PageListViewPullFragment extends EventFragment {

	protected ContentAdapter mListAdapter;
	protected JSONObject mDataObj;
	protected JSONArray mDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mMainLayout and mListView come from EventFragment, and mActivity has to be set already,
		// because every view here is built with it.
		mMainLayout = new FrameLayout(mActivity);
		mListView = new PullToRefreshListView(mActivity, null);
		mMainLayout.addView(mListView);
		View post = new View(mActivity);//发帖按钮，默认隐藏
		post.setId(R.id.view_icon_post);
		post.setVisibility(View.GONE);
		mMainLayout.addView(post);
		TextView old = new TextView(mActivity);//报到页：老生提示
		old.setId(R.id.group_old_student);
		old.setText("您不是新生，无需办理报到");
		old.setGravity(Gravity.CENTER);
		old.setVisibility(View.GONE);
		mMainLayout.addView(old);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OnRefreshListener();
			}
		});
		// 先加头部，再设置适配器
		getHeaderView();
		// getAdapter has to assign mListAdapter, because the field is handed to the list on the
		// next line.
		getAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnItemClickListener(parent, view, position, id);
			}
		});
		// Load-more is turned on for every subclass; a subclass with no further pages has to turn
		// it off itself.
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				OnReMoreListener();
			}
		});
	}

	public abstract void getHeaderView();

	public abstract void getAdapter();

	public abstract void OnRefreshListener();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	public abstract void OnReMoreListener();
}
