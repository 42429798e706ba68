/*
 * Hosts a full-screen web game page in MyWebView and bridges it to the GameSdkLogic singleton.
 * onCreate initializes the SDK with game id "4841" and loads the login page only after init
 * succeeds; a logout notifier then runs sdkLogin again. Login, pay and verify results go back to
 * the page by calling the global JavaScript functions userInfo, payCallBack and verifyInfo, with
 * the payload escaped into a single-quoted literal and loaded on the UI thread. sdkLogin stores
 * the resolved uid in SPUtils under "uid", and loginRole and creatRole read it back, so role
 * reports rely on an earlier successful login.
 */
package com.sydenex.zzsyt2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sydenex.qhlibrary.bean.GameRoleBean;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.PayBean;
import com.sydenex.qhlibrary.call.GameSdkLogic;
import com.sydenex.qhlibrary.callback.LogoutNotifier;
import com.sydenex.qhlibrary.callback.SdkCallbackListener;
import com.sydenex.qhlibrary.view.floating_view.FloatingView;
import com.sydenex.zzsyt2.bean.GameRoleInfo;
import com.sydenex.zzsyt2.bean.SDKVerifyInfo;
import com.sydenex.zzsyt2.event.LoadingEventBean;
import com.sydenex.zzsyt2.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * ButterKnife fills these fields in onCreate, so they are null until ButterKnife.bind has run.
     */
    @BindView(R.id.fl_contant)
    FrameLayout flContant;
    @BindView(R.id.clRootView)
    ConstraintLayout clRootView;
    @BindView(R.id.rlView)
    RelativeLayout rlView;
    @BindView(R.id.tbsWebView)
    MyWebView webView;
    /**
     * This view and rlView are hidden together once a page finishes loading and the delay computed
     * in onPageFinished has passed.
     */
    @BindView(R.id.view)
    View view;
    /**
     * 2000 ms, used three ways: the minimum wait before hiding the loading views, the delay in
     * login(), and the window for the double-back exit.
     */
    private static final long WAIT_TIME = 2000L;
    /**
     * Time of the last back press in ms; starting at 0 makes the first press fall far outside the
     * 2000 ms window.
     */
    private long TOUCH_TIME = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs before setContentView, because requestWindowFeature throws if it is
        // called after content is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);

        // Registers MyWebView as a lifecycle observer so it receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(webView);

        // The gid in this URL matches the id passed to sdkInit; the callback below captures the
        // variable, so it stays effectively final.
        String url ="https://m.gamehub.example/unionapp/gamelogin.html?gid=4841";
        // The page loads only in onSuccess; on failure the message is logged and nothing is
        // loaded.
        GameSdkLogic.getInstance().sdkInit(this, true, "4841", new SdkCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                webView.loadUrl(url);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.e(message);
            }
        });

        // After a successful logout, sdkLogin runs at once without the 2 s delay of login(); a
        // cancel does nothing.
        GameSdkLogic.getInstance().setLogOutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                sdkLogin();
            }

            @Override
            public void onCancel() {

            }
        });
        // startTime and endTime belong to this client instance, and each new page start overwrites
        // startTime.
        webView.setWebViewClient(new WebViewClient() {
            long startTime;
            long endTime;

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                                           SslError error) {
                // setMixedContentMode exists only from API 21, hence the guard; handler.cancel
                // then aborts the load that raised the SSL error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startTime = TimeUtils.getNowMills();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtils.e("onPageFinished");
                // Turns network image loading back on once the page has finished.
                webView.getSettings().setBlockNetworkImage(false);
                endTime = TimeUtils.getNowMills();
                // Load duration in ms (end minus start). A page that took 3500 ms waits 3500 ms
                // before hiding the views; one that took 800 ms waits the 2000 ms minimum.
                long timeSpan = TimeUtils.getTimeSpan(endTime, startTime, TimeConstants.MSEC);
                // Observable.timer emits once and then completes on RxJava's computation
                // scheduler, so onComplete runs off the main thread. Each finished page schedules
                // its own timer, and hiding views that are already gone changes nothing.
                Observable.timer(timeSpan > WAIT_TIME ? timeSpan:WAIT_TIME, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e( e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // View visibility may only change on the UI thread, hence the switch back
                        // from the timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.GONE);
                                rlView.setVisibility(View.GONE);
                            }
                        });

                    }
                });

            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            }

            // Always returns true, so the WebView never navigates on its own: payment schemes go
            // to external apps, URLs starting with "http" are reloaded here with extra headers,
            // and any other scheme is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Map<String, String> extraHeaders = new HashMap<String, String>();

                // Either prefix hands the URL to an external app. If nothing can handle it,
                // startActivity throws, and the dialog offers to open the download page instead.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Uri alipayUrl = Uri
                                                        .parse("https://d.alipay.com");
                                                startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        alipayUrl));
                                            }
                                        }).setNegativeButton("取消", null)
                                .show();
                    }
                    return true;
                }
                // WeChat pay URLs are also opened externally; ActivityNotFoundException means no
                // handling app is installed, and only a toast is shown.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShort("未检测到微信客户端");
                    }
                    return true;
                }
                // This is a substring test, so any URL with "qq.com" anywhere, even in its query,
                // is loaded without the Referer header.
                if(!url.contains("qq.com")){
                    extraHeaders.put("Referer", "http://m.gamehub.example");
                }
                // startsWith("http") already covers https URLs; extraHeaders may be empty when the
                // qq.com test above matched.
                if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url, extraHeaders);
                    return true;
                }

                // Non-http schemes are swallowed: true is returned without loading anything.
                return true;
            }

        });

    }


    @Override
    protected void onResume() {
        // The WebView is resumed before super.onResume, and it was also resumed in onStart, so a
        // normal start calls it twice.
        webView.onResume();
        super.onResume();

        // Applied on every resume so the status and navigation bars are hidden again each time the
        // activity returns to the foreground.
        ImmersionBar.with(this)
                //透明状态栏和导航栏
                .transparentBar()
                //隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    /**
     * Waits WAIT_TIME (2 s) before sdkLogin. The timer completes on a background thread, which is
     * why sdkLogin posts its work to the UI thread itself.
     */
    public void login(){
        Observable.timer(WAIT_TIME, TimeUnit.MILLISECONDS).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long aLong) {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e( e.getMessage());
            }

            @Override
            public void onComplete() {
                sdkLogin();
            }
        });
    }
    private void sdkLogin() {
        // Posting to the UI thread lets sdkLogin be called from the timer thread or from the
        // logout notifier alike.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameSdkLogic.getInstance().sdkLogin(MainActivity.this, "4841", new SdkCallbackListener<String>() {
                    @Override
                    public void onSuccess(final String data) {
                        LogUtils.e("sdkLogin = onSuccess" + data);
                        // The SDK callback thread is not assumed to be main, and the parsing and
                        // loadUrl below run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginCallBean sdkUserInfo = GsonUtils.fromJson(data, LoginCallBean.class);
                                LoadingEventBean<LoginCallBean> eventBean = new LoadingEventBean();
                                eventBean.setCode("200");
                                eventBean.setMsg("登陆成功");

                                // uid and xid are read before any setter runs, so the swap keeps
                                // both values. With uid "100" and xid "A7" the result is uid "A7",
                                // xid "100"; with an empty xid, both become "100".
                                String uid = sdkUserInfo.getUid();
                                String xid = sdkUserInfo.getXid();
                                if (StringUtils.isEmpty(sdkUserInfo.getXid())) {
                                    sdkUserInfo.setUid(uid);
                                    sdkUserInfo.setXid(uid);
                                } else {
                                    sdkUserInfo.setUid(xid);
                                    sdkUserInfo.setXid(uid);
                                }
                                eventBean.setData(sdkUserInfo);
                                // The stored value is the resolved uid (the xid when present), and
                                // role reports read it later; string concatenation turns a null
                                // uid into "null".
                                SPUtils.getInstance().put("uid", "" + sdkUserInfo.getUid());
                                LogUtils.e("eventBean =" + GsonUtils.toJson(eventBean));
                                // escapeJs stops quotes, backslashes and line breaks in the JSON
                                // from ending the single-quoted JavaScript literal early.
                                webView.loadUrl("javascript:userInfo('" + escapeJs(GsonUtils.toJson(eventBean)) + "')");
                            }
                        });

                    }

                    @Override
                    public void onFailure(final int code, final String message) {
                        LogUtils.e("sdkLogin = onFailure" + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failures call the same userInfo function, so the page tells them
                                // apart by code: success always sends "200", failure sends the SDK
                                // code as a string with empty data.
                                LoadingEventBean<String> eventBean = new LoadingEventBean();
                                eventBean.setCode(code+"");
                                eventBean.setMsg(message);
                                eventBean.setData("");
                                webView.loadUrl("javascript:userInfo('" + escapeJs(GsonUtils.toJson(eventBean)) + "')");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The page's JSON is parsed into a PayBean. Success data and the failure message are both
     * passed raw to payCallBack, with no code wrapper, so the page must tell them apart by their
     * content.
     */
    public void pay(String json) {
        PayBean bean = GsonUtils.fromJson(json, PayBean.class);
        GameSdkLogic.getInstance().sdkPay(MainActivity.this, bean, new SdkCallbackListener<String>() {
            @Override
            public void onSuccess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e(data);
                        webView.loadUrl("javascript:payCallBack('" + escapeJs(data) + "')");
                    }
                });

            }

            @Override
            public void onFailure(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:payCallBack('" + escapeJs(message) + "')");
                    }
                });

            }
        });
    }

    /**
     * Unlike sdkLogin, the event bean is built on the callback's thread, and only loadUrl is
     * posted to the UI thread.
     */
    public void verify(final String uid) {
        GameSdkLogic.getInstance().sdkVerify(this, uid, new SdkCallbackListener<String>() {
            @Override
            public void onSuccess(final String data) {
                SDKVerifyInfo bean= GsonUtils.fromJson(data,SDKVerifyInfo.class);
                LoadingEventBean<SDKVerifyInfo> eventBean = new LoadingEventBean();
                eventBean.setCode("200");
                eventBean.setMsg("实名认证");
                eventBean.setData(bean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:verifyInfo('" + escapeJs(GsonUtils.toJson(eventBean)) + "')");
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                LoadingEventBean<String> eventBean = new LoadingEventBean();
                eventBean.setCode(code+"");
                eventBean.setMsg(message);
                eventBean.setData("");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:verifyInfo('" + escapeJs(GsonUtils.toJson(eventBean)) + "')");
                    }
                });
            }
        });
    }

    /**
     * 转义后放入JS单引号字符串
     */
    private static String escapeJs(String value) {
        // Backslashes must be doubled first; otherwise the backslashes added for quotes would be
        // doubled again. For example, a'b\c becomes a\'b\\c. String.valueOf turns a null input
        // into the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onStart() {
        super.onStart();
        //在onStart 中attach
        FloatingView.get().attach(this);
        // A second WebView resume, so a start followed by onResume resumes the WebView twice.
        webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //在onStop 中detach
        FloatingView.get().detach(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-back exit. A press at 10000 ms records the time; a second press at 11500 ms (1500
        // < 2000) finishes the activity, while one at 12500 ms only restarts the window. Returning
        // true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                finish();
            } else {
                TOUCH_TIME = System.currentTimeMillis();
                ToastUtils.showShort("再按一次退出");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新角色信息
     */
    public void upData(final String info) {
        // Role JSON from the page is handled on the UI thread through loginRole, which reports act
        // 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginRole(info);
            }
        });
    }

    /**
     * 创建角色信息
     */
    public void newData(final String info) {
        // Same as upData, but goes through creatRole, which reports act 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                creatRole(info);
            }
        });
    }

    /**
     * Builds a GameRoleBean from the page's role JSON. uid comes from SPUtils "uid", which
     * sdkLogin writes; SPUtils returns an empty string if it was never stored.
     */
    private void loginRole(String info) {
        LogUtils.e("QHSDK = loginRole", info);
        GameRoleInfo gameRoleInfo = GsonUtils.fromJson(info, GameRoleInfo.class);
        GameRoleBean bean = new GameRoleBean();
        bean.setServerid(gameRoleInfo.getServerID());
        bean.setUid(SPUtils.getInstance().getString("uid"));
        bean.setRolename(gameRoleInfo.getGameRoleName());
        bean.setRoleid(gameRoleInfo.getGameRoleID());
        // Act 2 marks this report; it is the only field that differs from creatRole, which sets 1.
        bean.setAct(2);
        // TODO 固定gid
        bean.setGid("4841");
        bean.setLevel(gameRoleInfo.getGameRoleLevel());
        bean.setPower(gameRoleInfo.getGameRolePower());
        GameSdkLogic.getInstance().sdkGameRoleInfo(bean);
    }
    private void creatRole(String info) {
        LogUtils.e("QHSDK = creatRole", info);
        GameRoleInfo gameRoleInfo = GsonUtils.fromJson(info, GameRoleInfo.class);
        GameRoleBean bean = new GameRoleBean();
        bean.setServerid(gameRoleInfo.getServerID());
        bean.setUid(SPUtils.getInstance().getString("uid"));
        bean.setRolename(gameRoleInfo.getGameRoleName());
        bean.setRoleid(gameRoleInfo.getGameRoleID());
        // Act 1 marks a newly created role; every other field is filled exactly as in loginRole.
        bean.setAct(1);
        // TODO 固定gid
        bean.setGid("4841");
        bean.setLevel(gameRoleInfo.getGameRoleLevel());
        bean.setPower(gameRoleInfo.getGameRolePower());
        GameSdkLogic.getInstance().sdkGameRoleInfo(bean);
    }
}
