/*
 * Shows one newcomer information page in a WebView: onCreate requests the page for the type extra,
 * and taskFinished loads either the returned HTML or its URL. A title extra, when given, wins over
 * the server's name.
 */
package com.zc.hsxy.phaset.newcomers;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;

import org.json.JSONObject;

/**
 * 迎新须知页（extra type 2 指南/3 流程/4 地图/5 须知/6 ZDY_015/8 通知书，title 可选）：
 * GetNewcomersInform getInformBook(type) 的 "itme"{name, info, url}，有 info 显示 HTML，否则打开 url
 */
public class NewcomersInformBookActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("title") != null)
			setTitleText(getIntent().getStringExtra("title"));
		mWebView = new WebView(this);
		// Height 0 with weight 1 lets the WebView fill the space left in the main layout.
		mMainLayout.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform,
				DataLoader.getInstance().getInformBook(getIntent().getIntExtra("type", 1)), this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean success) {
		super.taskFinished(type, result, success);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// "itme" is the key as the response spells it; any other result, or a missing object,
		// leaves the page blank.
		JSONObject item = result instanceof JSONObject ? ((JSONObject) result).optJSONObject("itme") : null;
		if (item == null)
			return;
		if (getIntent().getStringExtra("title") == null)
			setTitleText(item.optString("name"));
		// Non-empty info is rendered as HTML with an empty base URL; otherwise the url field is
		// loaded.
		if (item.optString("info").length() > 0)
			mWebView.loadDataWithBaseURL("", item.optString("info"), "text/html", "UTF-8", "");
		else
			mWebView.loadUrl(item.optString("url"));
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
