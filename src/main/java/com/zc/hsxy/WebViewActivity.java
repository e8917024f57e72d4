/*
 * Hosts a WebView page whose URL, title and toolbar icons come from the launching Intent, and
 * bridges the page to native features. initWebView configures the WebView and installs a chrome
 * client for progress, geolocation and file picking, plus a web client that intercepts
 * custom-scheme links for payment results, in-app payment orders, page jumps, ID-card photos,
 * phone calls and payment apps. Some pages arrive through DataLoader tasks whose results come back
 * in taskFinished, which then loads the page or opens the payment screen. Pending file-chooser
 * callbacks are kept in fields until onActivityResult answers them. Fields such as mThirdPayObj
 * and phoneUrl link a request to its later callback.
 */
package com.zc.hsxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.util.CMBKeyboardFunc;

import com.ixlevia.micropattern.moduleidcard.activity.IdcardCameraActivity;
import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.umeng.socialize.UMShareAPI;
import com.util.ColorProgressBar;
import com.util.Des3Utils;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.pay.CommodityDetails;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "InflateParams" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class WebViewActivity extends BaseActivity
{
	
	private Context mContext;
	private ColorProgressBar mColorProgressBar;
	private WebView mWebView;
	private String mUrl = null;
	private JSONObject mThirdPayObj;
	private String _abcPayUrl;
	// Pending callback for the older openFileChooser path, which takes a single Uri; it stays set
	// until onActivityResult or a newer request answers it.
	ValueCallback mUploadMessage;
	// Pending callback for onShowFileChooser, which takes a Uri array; onActivityResult prefers it
	// over mUploadMessage when both are set.
	ValueCallback<Uri[]> mUploadMessageList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mContext = this;

		// isQues shows the close icon only when the flag is absent or false; isAboutMe reveals the
		// share icon.
		boolean isQues = getIntent().getBooleanExtra("isQues", false);
		if (!isQues) {
			findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
		}

		boolean isShowShareico = getIntent().getBooleanExtra("isAboutMe", false);
		if (isShowShareico) {
			findViewById(R.id.ico_share).setVisibility(View.VISIBLE);
		}
		
		((TextView) findViewById(R.id.textview_title)).setText(getIntent().getStringExtra("title"));

		initWebView();
	}
	
	public void onWebCloseClick(View v) {
		finish();
	}
	
	public void onShareClick(View v) {
		// Builds the share payload as a JSON object inside a try block, because JSONObject.put
		// declares a checked JSONException.
		JSONObject object = new JSONObject();
		
		try {
			String appName = getApplication().getString(R.string.app_name);
			object.put("android_download_url", "http://www.app-download.example/code/index.html");
			object.put("name", appName);
			object.put("content", "我已经使用"+appName+"来报名考试、查成绩、查课表、充值一卡通，你也一起来使用吧！\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void initWebView() {
		// Login and client-code values are added only when the URL itself asks for them, e.g. a
		// URL containing needLogin=1 gets token and XPS-UserId, and needClientCode=1 also gets
		// XPS-ClientCode; Utils.appendUrlParams merges them.
		mUrl = getIntent().getStringExtra("url");
		if (mUrl != null && mUrl.length() > 0)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			if (mUrl.contains("needLogin=1"))
			{
				params.put("token", SharedPreferenceHandler.getXPSToken(this));
				params.put("XPS-UserId", SharedPreferenceHandler.getXPSUserId(this));
			}
			if (mUrl.contains("needClientCode=1"))
			{
				params.put("XPS-ClientCode", Configs.ClientCode);
			}
			mUrl = Utils.appendUrlParams(params, mUrl);
		}
		
		mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
		mWebView = (WebView) findViewById(R.id.webview);
		// Exposes JsInteration to page scripts as window.Phone; the built-in searchBoxJavaBridge_
		// object is removed so only this bridge is reachable.
		mWebView.addJavascriptInterface(new JsInteration(), "Phone");
		if (Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB)
		{
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// The /ZC_WEB user-agent suffix matches what zc_getNativeAppTag returns, so a page can
		// detect the app either way.
		String ua = webSettings.getUserAgentString();
		ua = ua + "/ZC_WEB";
		webSettings.setUserAgentString(ua);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);// 打开数据库
		webSettings.setAppCacheEnabled(true);//打开缓存
		webSettings.setGeolocationEnabled(true);//打开定位
		
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		if (Utils.getAndroidSDKVersion() >= 16) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		if ( Build.VERSION.SDK_INT >= 21 ) {
			// From API 21 the WebView blocks mixed content by default; this setting lets HTTP
			// resources load inside HTTPS pages.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		try {
			if(Utils.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				// Software layer rendering is set in a try block so that a failure here does not
				// stop the rest of the setup.
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mColorProgressBar.setVisibility(View.VISIBLE);
		// Starting at 1 shows the bar right away; onProgressChanged then moves it up to 100.
		mColorProgressBar.setProgress(1);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mColorProgressBar.setProgress(newProgress);
			}
			
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
			
			@Override
			public void onGeolocationPermissionsShowPrompt(
			        String origin, GeolocationPermissions.Callback callback) {
			    super.onGeolocationPermissionsShowPrompt(origin, callback);
			    // Grants the geolocation request for this origin without remembering it, so the
			    // page is asked again next time.
			    callback.invoke(origin, true, false);
			}
			
			public void openFileChooser(ValueCallback uploadMessage, String acceptType, String capture){
				// Only one legacy upload can be pending; an older callback is answered with null
				// first so that page is not left waiting.
				if (mUploadMessage != null){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				mUploadMessage = uploadMessage;
				
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");// 设置文件类型
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						Configs.REQUESTCODE_IdentityCardReissued);
			}
			
			// Newer WebViews call this instead of openFileChooser; returning false when no chooser
			// can start tells the WebView the request was not handled.
			public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback,FileChooserParams fileChooserParams){
				if (mUploadMessageList != null){
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				}
				mUploadMessageList = filePathCallback;
				
				Intent intent = fileChooserParams.createIntent();
				try {
					startActivityForResult(intent, Configs.REQUESTCODE_IdentityCardReissued);
				} catch (Exception e) {
					mUploadMessageList = null;
					return false;
				}
				
				return true;
			}
		});
		
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mColorProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so pages with invalid certificates never
				// display.
				handler.cancel();
			}
			

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The CMBKeyboardFunc handler gets first claim on every URL; when it returns true,
				// nothing below runs.
				if (new CMBKeyboardFunc(WebViewActivity.this).HandleUrlCall(mWebView, url)) {
					return true;
				}

				Uri mUri = Uri.parse(url);
				String host = mUri.getHost();
				if (url.startsWith("tel:")) {
					// The URL is kept in phoneUrl so onRequestPermissionsResult can dial it once
					// the permission is granted.
					phoneUrl = url;
					checkPermission(url);
					return true;
				}

				// The payment-result link ends the screen in one of three ways: with the isTybs
				// flag, event 29 is broadcast; with isNeedSuccessPage, a dealNumber query value
				// opens StorePayFinishActivity; otherwise RESULT_OK is returned to the caller.
				if (url.toLowerCase().contains("localaccesshsej://paymentresult")) {

					if (getIntent().getBooleanExtra("isTybs", false)) {
						EventManager.getInstance().sendMessage(29, new Object());
						finish();
					} else {
						if (getIntent().getBooleanExtra("isNeedSuccessPage", false)) {
							HashMap<String, String> params = Utils.getUrlParamsMap(url);
							if (params.containsKey("dealNumber")) {
								Intent intent = new Intent(WebViewActivity.this, StorePayFinishActivity.class);
								intent.putExtra("dealNumber", params.get("dealNumber"));
								startActivity(intent);
							}
						} else {
							setResult(RESULT_OK);
						}

						finish();
					}

					return true;
				} else if (url.toLowerCase().contains("accessresource://gotohtmlpay")) {

					// Registers the listener before the order is sent; when event 52 arrives later
					// and an order exists, an http clienturl is loaded with ?orderno= and
					// thirdordernum, otherwise the page's apppaynotify function gets the order
					// number.
					EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 52 && mThirdPayObj != null) {
								if (!Utils.isTextEmptyNull(mThirdPayObj.optString("clienturl")) && mThirdPayObj.optString("clienturl").startsWith("http")) {
									StringBuffer sb = new StringBuffer();
									sb.append(mThirdPayObj.optString("clienturl"));
									sb.append(mThirdPayObj.optString("thirdordernum"));
									System.out.println(sb.toString());

									mWebView.loadUrl(mThirdPayObj.optString("clienturl") + "?orderno=" + mThirdPayObj.optString("thirdordernum"));
								} else {
									mWebView.post(new Runnable() {
										@Override
										public void run() {
											// JSONObject.quote escapes the order number so it
											// reaches the script as a valid string literal.
											mWebView.loadUrl("javascript:apppaynotify(" + JSONObject.quote(mThirdPayObj.optString("thirdordernum")) + ")");
										}
									});
								}
							}
						}
					});
					HashMap<String,String> map=Utils.getUrlParamsMap(url);
					if(map != null && map.size() != 0 ){
						// All seven query keys must be present; if any is missing, no order is
						// sent but the link is still consumed.
						if( map.containsKey("description") && map.containsKey("money") && map.containsKey("feetype")
								&& map.containsKey("thirdordernum") && map.containsKey("uniqueid")&& map.containsKey("clienturl") && map.containsKey("remark")){
							// The signature covers six fields in this fixed order, leaving remark
							// out; e.g. description a, feetype b, money c, uniqueid d,
							// thirdordernum e, clienturl f signs "abcdef", and the MD5 hex is
							// uppercased.
							String signStr = map.get("description")+map.get("feetype")+map.get("money")+map.get("uniqueid")+map.get("thirdordernum")+map.get("clienturl");
							mThirdPayObj = new JSONObject();
							try {
								mThirdPayObj.put("description",map.get("description"));
								mThirdPayObj.put("money",map.get("money"));
								mThirdPayObj.put("feetype",map.get("feetype"));
								mThirdPayObj.put("thirdordernum",map.get("thirdordernum"));
								mThirdPayObj.put("uniqueid",map.get("uniqueid"));
								mThirdPayObj.put("clienturl",map.get("clienturl"));
								mThirdPayObj.put("remark",map.get("remark"));
								mThirdPayObj.put("sign", MD5.getStringMD5String(signStr).toUpperCase());

								HashMap<String,Object> params = new HashMap<String, Object>();
								params.put("resourceType",3);
								// The whole order JSON, signature included, is encrypted with
								// Des3Utils and sent as resourceType 3; the reply is handled by
								// the TaskOrMethod_SaveNewOrders case in taskFinished.
								params.put("data", Des3Utils.encodeText(mThirdPayObj.toString()));
								DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params,WebViewActivity.this);
							} catch (JSONException e) {
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}

						}
					}
					return true;
				} else if (url.contains("accessResource://gotopage") || url.contains("accessresource://gotopage")) {
					HashMap<String,String> map = Utils.getUrlParamsMap(url);
					if(map != null && map.size() != 0 ){
						if (map.containsKey("type")) {
							DataLoader.getInstance().openQrcodeSources(WebViewActivity.this, map, map.get("type"), map.get("id"),false);
						}
					}
					return true;

				}else if (url.startsWith("zxbank://direct.grcbank.com/carema/takePhoto/photoType/")) {
					view.stopLoading();
					// The photo type is the last character of the URL, e.g. .../photoType/1 gives
					// "1", which selects the ID-card capture; other types are consumed without
					// action.
					String type = url.substring(url.length() - 1, url.length());
					if (Integer.parseInt(type) == 1) {
						currentType = PHOTO_TYPE_ID_CARD;
						// The camera screen opens directly only if all three permissions are held;
						// otherwise the request is made with TAG_IdCard and
						// onRequestPermissionsResult opens it on grant.
						if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED
								|| ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED
								|| ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(WebViewActivity.this, permissions, TAG_IdCard);
						} else {
							startActivityForResult(new Intent(WebViewActivity.this, IdcardCameraActivity.class), TAG_IdCard);
						}
					}
					return true;
				}else if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
					try {
						Uri uri= Uri.parse(url);
						// Starting the payment app can fail when no app handles the scheme; the
						// dialog then offers a download page instead.
						startActivity(new Intent("android.intent.action.VIEW", uri));

					} catch (Exception e) {
						new AlertDialog.Builder(WebViewActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。")
								.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										Uri uri = Uri.parse("https://d.alipay.com");
										startActivity(new Intent("android.intent.action.VIEW", uri));
									}
								}).setNegativeButton("取消", null).show();
					}
					return true;
				}

				// Links that match no rule fall back to the default WebViewClient behaviour.
				return super.shouldOverrideUrlLoading(view, url);
			}

			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The page title replaces the toolbar text only when the Intent gave no title and
				// this is not the inform-book mode, which sets its own title in taskFinished.
				if (!getIntent().hasExtra("title") && !getIntent().getBooleanExtra("isInformBook", false)) {
					((TextView) findViewById(R.id.textview_title)).setText(view.getTitle());
				}
			}

		});

		// Three load modes: inform-book and leave-school pages are fetched first and loaded in
		// taskFinished behind a progress dialog; otherwise an HTML string in the result extra wins
		// over mUrl.
		boolean isInformBook = getIntent().getBooleanExtra("isInformBook", false);
		if (isInformBook) {
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetNewcomersInform, DataLoader.getInstance().getInformBook(1), this);
		}else if(getIntent().getLongExtra("leaveSchoolId",-1) != -1){
			showDialogCustom(1001);
			HashMap<String,Object> params = new HashMap<>();
			params.put("id",getIntent().getLongExtra("leaveSchoolId",0));
			params.put("type","1");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo,params, WebViewActivity.this);
		}else {
			if (getIntent().getStringExtra("result") != null) {
				mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"), "text/html", "UTF-8", "");
			} else {
				mWebView.loadUrl(mUrl);
			}
		}
	}
	

	// Stores the URL handed over by startABCPayWithJson in _abcPayUrl.
	private void _abcPay(String json,String url){
		_abcPayUrl=url;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The share SDK sees every result first, before the file-chooser and ID-card handling
		// below.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == Configs.REQUESTCODE_IdentityCardReissued) {
            // A chooser result with no pending callback is ignored, which also covers results
            // after the callback was already answered.
            if (null == mUploadMessage && null == mUploadMessageList){
            	return;
            }
            
            try {
            	Uri result = null;
                // A cancelled or failed pick must still answer the callback with null; an
                // unanswered callback can stop the page's file input from opening again.
                if (resultCode != RESULT_OK) {
                	result = null;

                	if (mUploadMessageList != null) {
                        mUploadMessageList.onReceiveValue(null);
                        mUploadMessageList = null;
                    } else {
                    	mUploadMessage.onReceiveValue(null);
                    	mUploadMessage = null;
                    }
                } else {
                	if (null != intent && resultCode == RESULT_OK) {
                		result = intent == null ? null : intent.getData();
                	}
                	
                	if (mUploadMessageList != null) {
                		if (null == result) {
                			mUploadMessageList.onReceiveValue(null);
                	        mUploadMessageList = null;
                		}else {
                			// The newer callback expects an array, so the single picked Uri is
                			// wrapped, e.g. one document Uri becomes a one-element array.
                			Uri[] results = new Uri[]{result};
                			mUploadMessageList.onReceiveValue(results);
                	        mUploadMessageList = null;
                		}
                    } else {
                    	mUploadMessage.onReceiveValue(result);
                    	mUploadMessage = null;
                    }
                }
			} catch (Exception e) {
				// Any exception while answering still clears the callback with null so a later
				// pick can start.
				if (mUploadMessageList != null){
					mUploadMessageList.onReceiveValue(null);
                    mUploadMessageList = null;
				}else {
					mUploadMessage.onReceiveValue(null);
                	mUploadMessage = null;
				}
			}

        }

		if (requestCode == TAG_IdCard) {
			if (resultCode == RESULT_OK) {
				// 照片图片的路径
				String photo_front_path = Environment.getExternalStorageDirectory() + "/mp/faraccount/po_front.jpg";
				String photo_back_path = Environment.getExternalStorageDirectory() + "/mp/faraccount/ne_back.jpg";
				if (!TextUtils.isEmpty(photo_front_path) && !TextUtils.isEmpty(photo_back_path)) {
					new LoadImgDataTask(currentType, photo_front_path, photo_back_path).execute();
				}
			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(WebViewActivity.this, "二代证检测取消", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	public void onBackClick(View v) {
		close();
	}
	
	private void close()
	{
		// Back steps through the WebView history first and finishes the activity only when no
		// earlier page exists.
		if (mWebView != null && mWebView.canGoBack()) {
		    mWebView.goBack();
		} else {
		    finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here routes it through close so the default key handling does not
		// also finish the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Looks up a public no-argument WebView method by name and calls it through reflection; any
	// failure is silently ignored.
	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null)
		{
			// Below API 11 WebView has no public onPause, so timers are paused directly and
			// onPause is reached through reflection; when finishing, a blank page and an empty
			// layout replace the content.
			if (Utils.getAndroidSDKVersion() < 11)
			{
				mWebView.pauseTimers();
				if (isFinishing()) {
					mWebView.loadUrl("about:blank");
					setContentView(new FrameLayout(this));
				}
				callHiddenWebViewMethod("onPause");
			}
			else
			{
				mWebView.onPause();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			if(Utils.getAndroidSDKVersion() < 11) {
				// Mirrors onPause: the reflective call below API 11, the public method otherwise.
				callHiddenWebViewMethod("onResume");
			}else {
				mWebView.onResume();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The WebView is hidden and detached from mMainLayout, when that is set, before
			// destroy, and removeAllViews clears its child views first.
			mWebView.setVisibility(View.GONE); // 等待释放资料
			if (null != mMainLayout) {
				mMainLayout.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
		}
		UMShareAPI.get(this).release();
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);
		// The progress dialog is removed before the null check so it never stays on screen after a
		// task ends.
		removeDialogCustom();
		JSONObject object;
		if (result == null) {
			return;
		}
		
		if (result instanceof Error) {
			Toast.makeText(WebViewActivity.this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
		}else {
			switch (taskType) {
			case TaskOrMethod_GetNewcomersInform:
				if (result instanceof JSONObject) {
					object = (JSONObject) result;
					if (object.has("itme")) {
						JSONObject json = object.optJSONObject("itme");
						mUrl = json.optString("url");
						try {
							if (mUrl.contains("?")) {
								mUrl = mUrl + "&token=" + SharedPreferenceHandler.getXPSToken(this);
							} else {
								mUrl = mUrl + "?token=" + SharedPreferenceHandler.getXPSToken(this);
							}
						} catch (Exception e) {
						}

						try {
							mUrl = mUrl + "&&userId="+SharedPreferenceHandler.getXPSUserId(this);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Content priority here is the Intent's result HTML, then the info HTML
						// from the reply, then the built URL.
						if (getIntent().getStringExtra("result") != null) {
							mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"), "text/html", "UTF-8", "");
						}else{
							if (!TextUtils.isEmpty(json.optString("info"))) {
								mWebView.loadDataWithBaseURL("", json.optString("info"), "text/html", "UTF-8", "");
							}else{
								mWebView.loadUrl(mUrl);
							}
						}
						setTitleText(json.optString("name"));
					}
				}
				break;
			case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
				if (result instanceof JSONObject) {
					object = (JSONObject) result;
					if (object.has("items")) {
						// The items value is treated as HTML and rendered without a base URL.
						mWebView.loadDataWithBaseURL("", object.optString("items"), "text/html", "UTF-8", "");
					}
				}

				break;
			case TaskOrMethod_SaveNewOrders:
				if (result instanceof JSONObject){
					object = (JSONObject) result;
					if (object.has("item")) {
						// Opens the payment screen with the saved order; pay_type 11 and the
						// payTools value are passed through to CommodityDetails unchanged.
						Intent intent = new Intent(this, CommodityDetails.class);

						intent.putExtra("name", object.optJSONObject("item").optString("description"));
						intent.putExtra("orderNum", object.optJSONObject("item").optString("orderNum"));
						intent.putExtra("money", object.optJSONObject("item").optDouble("money"));
						intent.putExtra("pay_show",object.optString("payTools"));
						intent.putExtra("pay_type",11);

						startActivity(intent);
					}
				}
				break;
			}
		}
		
	}
	private static final int CALL_PHONE_REQUEST_CODE = 101;

	private void checkPermission(String url) {
		// Without CALL_PHONE, a request the user already declined opens the app's system settings
		// page; a first request asks through the permission dialog.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			// 判断是否需要申请权限，如果需要可以弹出一个提示用户的对话框，用于告知用户申请该权限的必要性
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CALL_PHONE)) {

				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			} else {
				// 申请权限，第一个为权限的数组，第二个int类型表示申请权限的识别码
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CALL_PHONE},
						CALL_PHONE_REQUEST_CODE);
			}
		} else {
			// 已经有权限，do something
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
			phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == TAG_IdCard) {
			// Only the first result is checked, which belongs to CAMERA because permissions lists
			// it first.
			int photoIdCard_granted = grantResults[0];
			if (photoIdCard_granted == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(this, IdcardCameraActivity.class), TAG_IdCard);
			}
		} else if (requestCode == CALL_PHONE_REQUEST_CODE) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 用户同意拨打电话 do something
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse(phoneUrl));
				phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(phoneIntent);
			} else {
				// 权限被拒绝
				Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * 开启异步线程图片处理
	 */
	private class LoadImgDataTask extends AsyncTask<String, Integer, Map<String, String>> {
		/**
		 * Reads photo files off the UI thread, encodes them as Base64 and passes ID-card images to
		 * the page's receiveImage function.
		 */
		private int type;
		private String path;
		private String frontPath;
		private String backPath;


		/**
		 * Single-image form: path is read and stored under frontImage, but onPostExecute sends
		 * nothing to the page for types other than the ID card.
		 */
		private LoadImgDataTask(int type, String path) {
			this.type = type;
			this.path = path;
		}

		/**
		 * ID-card form: both sides are read and their encodings keyed as frontImgBase64 and
		 * backImgBase64.
		 */
		private LoadImgDataTask(int type, String frontPath, String backPath) {
			this.type = type;
			this.frontPath = frontPath;
			this.backPath = backPath;
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> map = new HashMap<>();
			if (type == PHOTO_TYPE_ID_CARD) {
				String frontStr = getBase64FromPath(frontPath);
				String backStr = getBase64FromPath(backPath);
				map.put("frontImgBase64", frontStr);
				map.put("backImgBase64", backStr);
			} else {
				String b64 = getBase64FromPath(path);
				map.put("frontImage", b64);
			}
			return map;
		}

		/**
		 * 根据图片获取图片的Base64
		 */
		private String getBase64FromPath(String path) {
			String base64 = null;
			FileInputStream fis = null;
			try {
				File file = new File(path);
				fis = new FileInputStream(file);
				// The buffer is sized to the file length and filled with one read call; NO_WRAP
				// keeps the Base64 on a single line so it fits inside a script string.
				byte[] buff = new byte[(int) file.length()];
				fis.read(buff);
				base64 = Base64.encodeToString(buff, Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return base64;
		}

		@Override
		protected void onPostExecute(Map<String, String> map) {
			super.onPostExecute(map);
			if (type == PHOTO_TYPE_ID_CARD) {
				// Runs on the UI thread after the background work and calls receiveImage with the
				// type and both encodings as quoted arguments.
				mWebView.loadUrl("javascript:receiveImage('" + type + "','" + map.get("frontImgBase64") + "','" + map.get("backImgBase64") + "')");
			}
		}

	}

	// The photo-type code from the takePhoto URL that selects ID-card capture; it shares the value
	// 1 with TAG_IdCard.
	public static final int PHOTO_TYPE_ID_CARD = 1;
	// Request code used both for the camera permission request and for the IdcardCameraActivity
	// result.
	private static final int TAG_IdCard = 1;
	private String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	// Set from the takePhoto URL and handed to LoadImgDataTask; -1 means no capture has been
	// requested.
	private int currentType = -1;
	private String phoneUrl = null;

	// Methods exposed to page scripts as window.Phone; bridge calls arrive off the UI thread, so
	// WebView work is posted through runOnUiThread.
	public class JsInteration {
		
		@JavascriptInterface
		public String zc_getNativeAppTag() {
			return "ZC_WEB";
		}

		@JavascriptInterface
		public void backToNative(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only URLs starting with http, which includes https, are loaded; other values
					// are dropped.
					if (url != null && url.startsWith("http")) {
						mWebView.loadUrl(url);
					}
				}
			});
		}

		@JavascriptInterface
		public void beganToChatWithPersonalInfo(String pram) {
			// Hands the page's string unchanged to FeedbackActivity as the data extra.
			Intent intent = new Intent(mContext, FeedbackActivity.class);
			intent.putExtra("data", pram);
			startActivity(intent);
		}
		
		/**
		 * ABC支付类型处理
		 */
		@JavascriptInterface
		public void startABCPayWithJson(final String pramString,final String pram)
		{
			// Moves the call onto the UI thread before _abcPay stores the second argument.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_abcPay(pramString,pram);
				}
			});
		}
		
	}
	
	
}
