/*
 * Shows an HTML fragment with a viewport meta tag and an image-width style rule put in front of
 * it, and sends every link tap to WebViewActivity instead of navigating in place; onCusResume and
 * onCusPause only forward to the WebView lifecycle calls.
 */
package com.priledor;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zc.hsxy.WebViewActivity;

/**
 * 显示详情 HTML 片段的 WebView，图片按屏宽缩放，点链接用内置浏览器打开
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	public void loadUrlHtml(final Context context, String html) {
		// Each call installs a new client that holds that call's context, and returning true keeps
		// the WebView from loading the URL itself.
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
				return true;
			}
		});
		loadDataWithBaseURL(null, "<meta name=\"viewport\" content=\"width=device-width\">"
				+ "<style>img{max-width:100%;height:auto}</style>" + html, "text/html", "utf-8", null);
	}

	public void onCusResume() {
		onResume();
	}

	public void onCusPause(Context context) {
		onPause();
	}
}
