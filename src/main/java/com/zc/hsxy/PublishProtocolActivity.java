/*
 * Shows an agreement page from the app's assets in a WebView and records the user's consent. The
 * "protocol" intent extra picks the page and title in onCreate, and the same extra decides what
 * the continue button does in onKeyClick. The continue button starts disabled. Each tap on the
 * checkbox flips mIsCheck, and setBottomView then refreshes the checkbox image and the button
 * state. After the page loads, a JavaScript call puts the app's name into it.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;

/**
 * 发帖协议
 * 
 */
public class PublishProtocolActivity extends Activity {
	boolean mIsCheck=false;
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_protocol);
		// Only setBottomView changes this enabled state afterwards, so the user cannot continue
		// until the box is ticked.
		findViewById(R.id.textview_continue).setEnabled(false);
		
		mWebView=(WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		 settings.setLoadWithOverviewMode(true);

		try {
			// Switches the WebView to software rendering on API 11 and later; any exception is
			// only printed, so the page still loads.
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This asset name stays in use when the extra is neither Protocol_Post nor Protocol_Onecard, and the title is
		// then left unchanged.
		String url="protocol";
		Intent intent=getIntent();
		// A missing extra defaults to Protocol_Post. onKeyClick reads the same extra, so both switches must
		// keep the same cases.
		switch (intent.getIntExtra("protocol", Configs.Protocol_Post)) {
		case Configs.Protocol_Post:
			((TextView)findViewById(R.id.textview_title)).setText(R.string.publish_protocol_title);
			url="protocol_g";
			break;
		case Configs.Protocol_Onecard:
			((TextView)findViewById(R.id.textview_title)).setText(R.string.publish_protocol_onecard_title);
			url="ecardProtocol";
			break;
		}
		mWebView.loadUrl("file:///android_asset/"+url+".html");
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Posting runs the script after this callback returns; the call works only if the
				// loaded asset page defines a replaceName function.
				mWebView.post(new Runnable() {
					
					@Override
					public void run() {
						// 替换页面中的应用名称
				        String url = "javascript:replaceName('" + getApplication().getString(R.string.app_name) + "')"; 
				        mWebView.loadUrl(url);  
					}
				});
				
			}
		});
	}
	
	/**
	 * Handles the back, checkbox and continue views; clicks on any other view id do nothing.
	 */
	public void onKeyClick(View v) {
		switch (v.getId()) {
		case R.id.group_left:
			finish();
			break;
		case R.id.group_check:
			// Every tap inverts the flag, so two taps return the box and button to their unticked,
			// disabled state.
			mIsCheck=!mIsCheck;
			setBottomView();
			break;
		case R.id.textview_continue:
			Intent intent=getIntent();
			// Only Protocol_Post returns RESULT_OK to the caller. Protocol_Onecard opens OneCardSolutionActivity instead,
			// and any other value records nothing but still closes.
			switch (intent.getIntExtra("protocol", Configs.Protocol_Post)) {
			case Configs.Protocol_Post:
				// Agreement is stored both in the DataLoader singleton and in preferences keyed by
				// the current user's id, then the server task is started with no listener for its
				// result.
				DataLoader.getInstance().setPostAgree();
				SharedPreferenceHandler.savePublishProtocolPost(PublishProtocolActivity.this,DataLoader.getInstance().getUsetInfoKey("id"));
				setResult(RESULT_OK);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupAgrenPosts, null,null);
				break;
			case Configs.Protocol_Onecard:
				DataLoader.getInstance().setOneCardAgree();
				SharedPreferenceHandler.savePublishProtocolOneCard(PublishProtocolActivity.this,DataLoader.getInstance().getUsetInfoKey("id"));
				startActivity(new Intent(PublishProtocolActivity.this,OneCardSolutionActivity.class));
				break;
			}
			
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the checkbox image, the continue button's background and its enabled state all
	 * matching mIsCheck.
	 */
	private void setBottomView(){
		if(mIsCheck){
			findViewById(R.id.view_check).setBackgroundResource(R.drawable.checktrue);
			findViewById(R.id.textview_continue).setBackgroundResource(R.drawable.btn_red_button_selector);
			findViewById(R.id.textview_continue).setEnabled(true);
		}else{
			findViewById(R.id.view_check).setBackgroundResource(R.drawable.checkflase);
			findViewById(R.id.textview_continue).setBackgroundResource(R.drawable.bg_publish_protocol_continue_false);
			findViewById(R.id.textview_continue).setEnabled(false);
		}
	}
}
