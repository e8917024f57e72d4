/*
 * Adds a search box above the inherited list and sends the typed keyword to the home-feed request,
 * 20 items per page. The search key on the keyboard either warns about an empty box or hides the
 * keyboard and starts a list refresh. loadPage then requests a page for the current text.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.util.HashMap;

/**
 * 搜索：按关键字搜首页信息流，结果同资讯列表（DataLoader.openResource打开）
 */
public class SearchActivity extends InformationActivity {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.search_title);
	}

	@Override
	public void getHeaderView() {
		mEditText = new EditText(this);
		mEditText.setHint(R.string.search_hint);
		mEditText.setSingleLine();
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty or whitespace-only keyword shows the hint as a warning and starts no
				// refresh.
				if (Utils.isTextEmpty(mEditText.getText().toString().trim())) {
					Toast.makeText(SearchActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
				} else {
					Utils.removeSoftKeyboard(SearchActivity.this);
					mListView.startRefresh();
				}
				// Returning true consumes the editor action, so the keyboard does not also run its
				// default handling.
				return true;
			}
		});
		// 搜索框放在标题栏与列表之间
		mMainLayout.addView(mEditText, mMainLayout.getChildCount() - 1);
	}

	@Override
	protected void loadPage() {
		String key = mEditText.getText().toString().trim();
		// When the box is empty, for example on a refresh before anything was typed, the list's
		// refresh state is ended and no request is sent.
		if (key.length() == 0) {
			mListView.complete();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", 20);
		params.put("keyWord", key);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HomepageGethomelist, params, this);
	}
}
