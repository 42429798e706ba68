/*
 * Hosts a payment web page in a WebView and reports the page's outcome to the host through
 * Delegate.listener. initData turns the PayBean JSON from the intent extra into a query string and
 * loads the page with a Referer header. It also installs a WebViewClient that hands alipay and
 * weixin pay URLs to outside apps and reloads http(s) URLs itself. The page calls back through the
 * object registered as "android". Each of those calls first checks that the last page to start
 * loading lies under the pay host; success and failure then go to paySuccess or payFailed, which
 * notify the listener and finish. The back key and the page's cancel call both open a confirm
 * dialog that finishes without notifying the listener.
 */
package com.sydenex.qhlibrary.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.PayBean;
import com.sydenex.qhlibrary.call.Delegate;
import com.sydenex.qhlibrary.service.impl.PayServiceImpl;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.ScreenUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.PayView;

import java.util.HashMap;
import java.util.Map;

public class SdkPayActivity extends BaseActivity implements PayView, View.OnClickListener {

    /**
     * Looked up in onCreate before initData runs, because initData loads into it and configures
     * it.
     */
    WebView webView;

    TextView tvPayNow;

    TextView tvPayNumb;
    TextView tvPayTitle;


    LinearLayout llWeChatPay;
    LinearLayout llAliPay;

    RadioButton rbWeChatPay;

    RadioButton rbAliPay;

    private boolean isWeChatPay = false;

    //当前页面地址（页面开始加载时记下）
    private volatile String pageUrl;

    //支付
    public PayServiceImpl payServiceImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_pay"));
        webView = findViewById(ResourceUtils.getIdByName("webView"));
        // Must follow the webView lookup above, since initData dereferences webView.
        initData();
    }

    private void initData() {
        String payJson = getIntent().getStringExtra("PayBean");

        String portrait;
        // The orientation goes to the page as isPortrait: "1" for portrait, "2" for anything else.
        if (ScreenUtils.isPortrait(SdkPayActivity.this))
            portrait = "1";
        else
            portrait = "2";

        final PayBean payBean = GsonUtils.fromJson(payJson, PayBean.class);
        // Only goodsname, ext and roleName are percent-encoded with Uri.encode; the other values
        // are appended as their plain string form, and the uid is sent twice, as gameuid and uid.
        // For example, money 6 and goods name "Gold Pack" start the string
        // "?money=6&goodsname=Gold%20Pack".
        final String urlParmas = "?money=" + payBean.getMoney()
                + "&goodsname=" + Uri.encode(payBean.getGoodsName())
                + "&goodsId=" + payBean.getGoodsId()
                + "&gameuid=" + payBean.getUid()
                + "&gid=" + payBean.getGid()
                + "&uid=" + payBean.getUid()
                + "&ext=" + Uri.encode(payBean.getExt())
                + "&roleName=" + Uri.encode(payBean.getRoleName())
                + "&roleId=" + payBean.getRoleId()
                + "&isPortrait=" + portrait
                + "&serverId=" + payBean.getServerId()
                + "&appgame=1"
                + "&sign=" + payBean.getSign();

        // Binds the presenter to this PayView; onDestroy detaches it, so this must run before the
        // activity can be destroyed.
        payServiceImpl = new PayServiceImpl();
        payServiceImpl.attachView(this);
        Map<String, String> extraHeaders = new HashMap<>();
        //你的域名
        extraHeaders.put("Referer", "https://m.sydenex.com");
        // The Referer header goes only with this first request; later navigations get it again
        // through shouldOverrideUrlLoading.
        webView.loadUrl("https://m.sydenex.com/pay/game.html" + urlParmas, extraHeaders);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBlockNetworkImage(true);
        // setMixedContentMode exists only from API 21, hence the version guard here and in
        // onReceivedSslError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Overrides the blocking set a few lines up, so network images end up allowed;
        // onPageFinished sets the same value again for each page.
        webSettings.setBlockNetworkImage(false);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // On any SSL error, later loads in this WebView switch from always allowing mixed
                // content to compatibility mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Records the URL of every page that starts loading; isPayPage reads it from the
                // JavaScript bridge thread, which is why the field is volatile.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                final Activity context = SdkPayActivity.this;

                Map<String, String> extraHeaders = new HashMap<String, String>();


                // Any URL starting with "alipay" (which also covers "alipays:") goes to an outside
                // app. If none can open it, a dialog offers a download page, and true is returned
                // either way so the WebView never loads it.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(SdkPayActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    //判断是否有安装微信
                    try {
                        Intent ie = new Intent();
                        ie.setAction(Intent.ACTION_VIEW);
                        ie.setData(Uri.parse(url));
                        startActivity(ie);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(SdkPayActivity.this, "未检测到微信客户端");
                    }
                }
                // The check is a substring test, so any URL containing "qq.com" anywhere is loaded
                // without the Referer header.
                if (!url.contains("qq.com")) {
                    extraHeaders.put("Referer", "https://m.sydenex.com");
                }
                // Every "https" URL also starts with "http"; any other scheme is dropped without
                // loading.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url, extraHeaders);
                }
                // Returning true stops the WebView's own navigation, so each page load goes
                // through the loadUrl above with the headers attached.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        // Exposes MyJsInterface to the page's JavaScript under the name "android".
        webView.addJavascriptInterface(new MyJsInterface(), "android");
    }

    @Override
    public void showAppInfo(String msg, String data) {
        ToastUtils.showToast(SdkPayActivity.this, msg);
    }

    @Override
    public void paySuccess(String data) {
        // Delegate.listener is used without a null check, so the host has to set it before this
        // activity starts.
        Delegate.listener.onSuccess(data);
        finish();
    }

    @Override
    public void payFailed(String data) {
        // Failure always reaches the listener with code 500 and the page's message.
        Delegate.listener.onFailure(500, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on its down event, so the activity closes only through the confirm
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            hintCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Confirming calls finish only; the listener hears neither success nor failure.
     */
    private void hintCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("支付提醒")
                .setMessage("确认放弃支付吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payServiceImpl.detachView();
    }

    /**
     * 只有支付页（本域名）可以调用支付接口
     */
    private boolean isPayPage() {
        // String.valueOf turns a null pageUrl into "null", so calls made before any page has
        // started are rejected rather than throwing. The trailing slash means a host that only
        // begins with this name does not match.
        return String.valueOf(pageUrl).startsWith("https://m.sydenex.com/");
    }


    class MyJsInterface {
        @JavascriptInterface
        public void payCallBack(String msg) {
            if (!isPayPage()) return;
            paySuccess(msg);
        }

        @JavascriptInterface
        public void payFailure(String msg) {
            if (!isPayPage()) return;
            payFailed(msg);
        }

        @JavascriptInterface
        public void cancelPay() {
            if (!isPayPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hintCancelDialog();
                }
            });
        }

        @JavascriptInterface
        public void downloadNotifier(String url) {
            if (!isPayPage()) return;

            Intent ie = new Intent();
            ie.setAction(Intent.ACTION_VIEW);
            ie.setData(Uri.parse(url));

            // Shows a chooser only when some activity can view the URL; otherwise a toast asks the
            // user to install a browser.
            if (ie.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(ie, "请选择浏览器"));
            } else {
                Toast.makeText(getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
