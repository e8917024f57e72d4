/*
 * Loads one common-service item by order number or id, then shows three tabs: description,
 * consultation and online handling. The fetched JSON is kept in mItem, and pages read it back
 * through getId and getDescription. showTabs is a static helper that wires a TabBarView to swap
 * fragments in a content container.
 */
package com.zc.hsxy.phaset.unioffices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.TabBarView;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通用办事事项（extra id 或 platform_id 订单号）：CommonWorkGetCommonWork 取事项后分 办事说明/在线咨询/在线办理 三页
 */
public class UniOfficesActivity extends BaseActivity {

	private JSONObject mItem;

	/** 事项 id */
	public String getId() {
		// Before the response arrives, this falls back to the id extra.
		return mItem == null ? getIntent().getStringExtra("id") : mItem.optString("id");
	}

	/** 办事说明 HTML */
	public String getDescription() {
		return mItem == null ? "" : mItem.optString("description");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myunioffices);
		setTitleText(R.string.message_tybs);
		HashMap<String, Object> params = new HashMap<String, Object>();
		String orderNum = getIntent().getStringExtra("platform_id");
		// A non-empty platform_id extra takes precedence and is sent as orderNum; otherwise the id
		// extra is sent.
		if (orderNum != null && orderNum.length() > 0)
			params.put("orderNum", orderNum);
		else
			params.put("id", getIntent().getStringExtra("id"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Anything other than a JSON object holding an "item" leaves the screen without tabs.
		mItem = result instanceof JSONObject ? ((JSONObject) result).optJSONObject("item") : null;
		if (mItem == null)
			return;
		setTitleText(mItem.optString("name"));
		OnLineTransactFragment transact = new OnLineTransactFragment();
		// 办理页在创建前要有数据
		transact.setData(mItem);
		// Pages are matched to tab names by index, so the name array and this list must stay in
		// the same order.
		showTabs(this, getResources().getStringArray(R.array.unioffices_tabs),
				new Fragment[] { new InstructionsFragment(), new OnLineConsultFragment(), transact });
	}

	/** 标签栏(R.id.tabbar)切换 R.id.layout_content 里的各页，先选第一页 */
	public static void showTabs(final FragmentActivity activity, final String[] names, final Fragment[] pages) {
		// Expects the activity's layout to contain R.id.tabbar and R.id.layout_content.
		TabBarView tabBar = (TabBarView) activity.findViewById(R.id.tabbar);
		tabBar.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public View getSeletedView(int position, View convertView) {
				return tab(position, convertView, true);
			}

			@Override
			public View getNOSeletedView(int position, View convertView) {
				return tab(position, convertView, false);
			}

			private View tab(int position, View v, boolean selected) {
				// Reuses the passed view when there is one and inflates a tab cell only when there
				// is not.
				if (v == null)
					v = View.inflate(activity, R.layout.itemcell_myunioffices, null);
				TextView text = (TextView) v.findViewById(R.id.tv_tab);
				text.setText(names[position]);
				text.setTextColor(selected ? activity.getResources().getColor(R.color.color_main_tone) : Color.parseColor("#797979"));
				// The underline shows only under the selected tab.
				v.findViewById(R.id.view_line).setVisibility(selected ? View.VISIBLE : View.GONE);
				return v;
			}
		});
		// Each switch replaces the container content with the same Fragment instance for that
		// index; commitAllowingStateLoss avoids an exception if this runs after state is saved.
		tabBar.setOnItemSelectedListener(index -> activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_content, pages[index]).commitAllowingStateLoss());
		tabBar.selectItem(0);
	}
}
