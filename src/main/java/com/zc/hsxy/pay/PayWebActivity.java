/*
 * Fetches a payment page from the server for one order and shows it in a WebView, then reacts when
 * the page signals success. onCreate configures the WebView and then calls getPayInfo. getPayInfo
 * picks a DataLoader request from the "pay_type" extra, and taskFinished loads the returned HTML.
 * For pay type 2, taskFinished first chains a second request. While the page runs,
 * shouldOverrideUrlLoading catches the "zc_pay:" success marker and wallet app links.
 * paySuccessJump uses the same mPayType to decide which events to post or which screen to open. It
 * also uses the orderId taken from a reply or the dealNumber read from the intent.
 */
package com.zc.hsxy.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ColorProgressBar;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.entity.PayResultEntity;
import com.zc.hsxy.phaset.deals.BuySuccessActivity;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PayWebActivity extends BaseActivity {
    /**
     * Same object as the activity. It is set in onCreate and used as the Context for toasts and
     * intents in paySuccessJump.
     */
    private Context  mContext;
    @SuppressWarnings("unused")
    private Intent        mIntent;

    private WebView       mWebView;

    /**
     * Taken from a reply in taskFinished and left at 0 if no reply carried "orderId". It is passed
     * to BuySuccessActivity for pay type 2.
     */
    private long          orderId;
    /**
     * Read from the "pay_type" extra, which defaults to 0. It selects both the request sent in
     * getPayInfo and the follow-up in paySuccessJump.
     */
    private int         mPayType;
    private String        dealNumber;
    private ColorProgressBar mColorProgressBar;
    /**
     * Set to 9 in getPayInfo and sent as the payType parameter with every payment request.
     */
    private int payType;
    private String name;
    private String orderNum;
    private String type;
    /**
     * Only pay types 4, 9 and 10 send this amount to the server.
     */
    private double money;
    private String[] strarray;
    private String wait_pay_id;
    private PayResultEntity mPayResultEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);
        mContext = this;
        // initWebView runs before getPayInfo, so the WebView and its clients exist before any
        // reply can reach loadHTML.
        initWebView();
        getPayInfo();
        TextView titleName = (TextView) findViewById(R.id.textview_title);
        titleName.setText(R.string.pay_web_title_name);
    }


    @SuppressWarnings("unused")
    private void initWebView() {
        mColorProgressBar = (ColorProgressBar) findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webview);
        // Exposes zcJsInteration to page scripts under the global name Phone, so the loaded page
        // can call startABCPayWithJson.
        mWebView.addJavascriptInterface(new zcJsInteration(), "Phone");
        WebSettings webSettings = mWebView.getSettings();
        //适应屏幕显示
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持手动缩放
        webSettings.setBuiltInZoomControls(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Keeps the stock user agent and appends "/ZC_WEB", so every request from this WebView
        // carries that suffix.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/ZC_WEB");
        webSettings.setAllowFileAccess(true);

        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);

        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        webSettings.setGeolocationEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // These setters exist from API 16, so the file-URL limits apply only on those devices.
        if (Utils.getAndroidSDKVersion() >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setSavePassword(false);
        }
        // Mixed content modes exist from API 21; ALWAYS_ALLOW lets an https page load http
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容https和http
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The try keeps a failure in setLayerType from aborting the rest of the setup.
        try {
            if (Utils.getAndroidSDKVersion() >= 11) {
                mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starting at 1 makes the bar show before the first progress callback arrives.
        mColorProgressBar.setVisibility(View.VISIBLE);
        mColorProgressBar.setProgress(1);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is hidden only in onReceivedError; onPageFinished leaves it as it is.
                mColorProgressBar.setProgress(progress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Grants location access to the requesting origin without asking the user. The
                // false argument means the grant is not remembered.
                callback.invoke(origin, true, false);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mColorProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown and the user is not asked.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "zc_pay:" is the page's success signal and is never loaded.
                // Pay type 6 only posts event 56 here, with no toast and no finish; every other
                // type goes through paySuccessJump.
                if (!Utils.isTextEmpty(url)) {
                    if (url.contains("zc_pay:")) {
                        if (mPayType == 6) {
                            EventManager.getInstance().sendMessage(56);
                        } else {
                            paySuccessJump();
                        }
                        return true;
                    }
                }

                // Wallet links are handed to whatever app handles ACTION_VIEW for them. Returning
                // true stops the WebView from trying to load a scheme it cannot open.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch (Exception e) {
                        if (url.startsWith("weixin://")) {
                            Toast.makeText(PayWebActivity.this, "未检测到微信客户端，请安装后重试。", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        new AlertDialog.Builder(PayWebActivity.this)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                            }
                        }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }

                // Other links fall through to the default, which lets the WebView load them
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Shows the success toast, then branches on mPayType. Most types post EventManager messages
     * and finish. Type 2 also opens BuySuccessActivity with orderId, and types 7 and 8 open
     * StorePayFinishActivity with dealNumber. Types without a case, including 0 when the extra is
     * missing, get only the toast, and the screen stays open.
     */
    private void paySuccessJump() {
        Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
        switch (mPayType) {
            case 1:
                EventManager.getInstance().sendMessage(51);
                finish();
                break;
            case 2:
                EventManager.getInstance().sendMessage(53);
                startActivity(new Intent(mContext, BuySuccessActivity.class).putExtra("orderId", orderId));
                finish();
                break;
            case 3:
                EventManager.getInstance().sendMessage(54);
                finish();
                break;
            case 4:
                EventManager.getInstance().sendMessage(55);
                EventManager.getInstance().sendMessage(28);
                finish();
                break;
            case 5:
                // Type 5 is the only branch that sends a payload with its event.
                EventManager.getInstance().sendMessage(29, new Object());
                finish();
                break;
            case 6:
                EventManager.getInstance().sendMessage(56);
                finish();
                break;
            case 7:
            case 8:
                System.out.println("==tangjieguo");
                Intent shopIntent = new Intent(mContext, StorePayFinishActivity.class);
                shopIntent.putExtra("dealNumber", dealNumber);
                startActivity(shopIntent);
                finish();
                break;
            case 9:
            case 10:
                EventManager.getInstance().sendMessage(55);
                EventManager.getInstance().sendMessage(28);
                finish();
                break;
            case 11:
                EventManager.getInstance().sendMessage(52);
                finish();
                break;
            case 12:
                EventManager.getInstance().sendMessage(61);
                finish();
                break;
            case 103:
                EventManager.getInstance().sendMessage(57);
                finish();
                break;

            default:
                break;
        }
    }
    /**
     * Finishes at once and skips the WebView history that the back button walks.
     */
    public void onWebCloseClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * FUNC:返回
     */
    @Override
    public void onBackClick(View v) {
        close();
    }

    /**
     * Back steps through pages loaded in the WebView first and finishes only when no history is
     * left.
     */
    private void close() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Reads the extras, opens loading dialog 1001 and starts one DataLoader request with this
     * activity as listener. taskFinished removes the dialog and handles the reply. Types without a
     * case start no request.
     */
    private void getPayInfo() {
        if (getIntent() != null) {
            mPayType = getIntent().getIntExtra("pay_type", 0);
            dealNumber = getIntent().getStringExtra("dealNumber");
            payType = 9;
            name = getIntent().getStringExtra("name");
            orderNum = getIntent().getStringExtra("orderNum");
            type = getIntent().getStringExtra("type");
            money = getIntent().getDoubleExtra("money", 0.00);

            showDialogCustom(1001);
            // The last getPayData argument differs per type and is passed through unchanged. Type
            // 8 passes null.
            switch (mPayType) {
                case 1:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "2"),
                            this);
                    break;
                // Type 2 first checks that the group-buying order with the "id_groupbuying" extra
                // exists. taskFinished then starts the payment request.
                case 2:
                    HashMap<String, Object> maps = new HashMap<String, Object>();
                    maps.put("id", getIntent().getStringExtra("id_groupbuying"));
                    maps.put("orderNum", orderNum);
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingOrderIsExist,
                            maps, this);
                    break;
                case 3:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "18"),
                            this);
                    break;
                case 4:
                case 9:
                case 10:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetWaitPayCenterParams,
                            DataLoader.getInstance().getWaitPayCenterData(orderNum, payType, money, type),
                            this);
                    break;
                case 5:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "19"),
                            this);
                    break;
                case 6:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "1"),
                            this);
                    break;
                case 8:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, null),
                            this);
                    break;
                // Type 7 builds its request from the cart dealNumber, not orderNum.
                case 7:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayTypeParams,
                            DataLoader.getInstance().getShopCarPayData(dealNumber, payType, name),
                            this);
                    break;
                case 11:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "3"),
                            this);
                    break;
                case 12:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "99"),
                            this);
                    break;
                case 103:
                    DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "103"),
                            this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty HTML is ignored and the current page stays. With a null base URL the page gets an
     * about:blank origin, so its relative links resolve against no server.
     */
    private void loadHTML(String html) {

        if (html.length() > 0) {
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {
        super.taskStarted(taskType);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean canceled) {
        super.taskFinished(taskType, result, canceled);
        removeDialogCustom();
        if (result == null) {
            return;
        }

        if (result instanceof Error) {
            Toast.makeText(PayWebActivity.this, ((Error) result).getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_GroupBuyingOrderIsExist:
                showDialogCustom(100);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("orderNum", orderNum);
                map.put("payType", payType);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetPayTypeParams,
                        map, this);
                break;
            default:
                // The cast expects every non-Error reply to the other tasks to be a JSONObject.
                JSONObject resultObj = (JSONObject) result;
                if (resultObj.has("orderId")) {
                    // Kept for the BuySuccessActivity launch in paySuccessJump.
                    orderId = resultObj.optLong("orderId");
                }

                if (resultObj.has("data")) {
                    loadHTML(resultObj.optString("data"));
                }
                break;
        }
    }


    @Override
    public void taskIsCanceled(TaskType taskType) {
        super.taskIsCanceled(taskType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread, so startABCPayWithJson
     * moves the work onto the UI thread.
     */
    public class zcJsInteration {
        @JavascriptInterface
        public void startABCPayWithJson(final String aStrJson, final String aStrUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _abcPay(aStrJson, aStrUrl);
                }
            });
        }
    }
    /**
     * The last URL the page passed through startABCPayWithJson.
     */
    private String _abcPayUrl;
    @SuppressWarnings("unused")
    private void _abcPay(String aStrJson, String aStrUrl) {
        _abcPayUrl = aStrUrl;
    }
}
