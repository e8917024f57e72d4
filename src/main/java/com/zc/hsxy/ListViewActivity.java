/*
 * Base for screens with one ListView under the title bar, filling the remaining height. onCreate
 * calls the subclass hooks in a fixed order (header, adapter, footer), so header and footer views
 * exist before setAdapter runs. mListAdapter must be set inside getAdapter. Row taps are forwarded
 * to OnItemClickListener.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.util.ContentAdapter;

/**
 * 普通列表页（标题栏下一个ListView）：子类给出表头、适配器、表尾和点击处理。
 */
public abstract class ListViewActivity extends BaseActivity {

	protected ListView mListView;
	protected ContentAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		mMainLayout.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		getHeaderView();
		// 必须给 mListAdapter 赋值
		getAdapter();
		getFooterView();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListViewActivity.this.OnItemClickListener(parent, view, position, id);
			}
		});
	}

	public abstract void getHeaderView();

	public abstract void getAdapter();

	public abstract void getFooterView();

	/**
	 * position counts header rows too; subclasses subtract getHeaderViewsCount to index their own
	 * data.
	 */
	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);
}
