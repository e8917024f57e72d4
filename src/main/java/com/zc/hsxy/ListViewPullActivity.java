/*
 * Base screen for a pull-to-refresh list. It sets the shared layout, then init wires refresh, item
 * clicks and "remore" events to the abstract hooks. The hooks run in a fixed order: getHeaderView,
 * then getAdapter, then setAdapter.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.priledor.PullToRefreshListView;
import com.util.ContentAdapter;

public abstract class ListViewPullActivity extends BaseActivity {

	protected PullToRefreshListView mListView;
	protected ContentAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pulltolistview);
		init();
	}

	public void init() {
		mListView = (PullToRefreshListView) findViewById(R.id.puulto_listview);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ListViewPullActivity.this.OnRefreshListener();
			}
		});

		getHeaderView();
		// Subclasses must assign mListAdapter in getAdapter, because the very next line hands it
		// to the list.
		getAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListViewPullActivity.this.OnItemClickListener(parent, view,
						position, id);
			}
		});
		// Turns the "remore" behaviour on before its listener is attached.
		mListView.setRemoreable(true);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			
			@Override
			public void onRemore() {
				ListViewPullActivity.this.OnRemoreListener();
			}
		});
	}

	public abstract void getHeaderView();

	public abstract void getAdapter();

	public abstract void OnRefreshListener();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id);
	public abstract void OnRemoreListener();
}
