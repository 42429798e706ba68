/*
 * Singleton front end of the game SDK. sdkInit registers the game with the server and sets
 * checkInit. sdkLogin, sdkPay and sdkVerify fail with code 500 until that flag is true; otherwise
 * they open their screen and leave the caller's callback in Delegate.listener. Login also attaches
 * a floating magnet button whose click lays a full-screen WebView page over the activity, and that
 * page calls back into the app through the "android" JavaScript bridge, including logout through
 * the registered LogoutNotifier. sdkGameRoleInfo first looks up the client IP and then reports
 * role data through gameLog, while an init reply with code 6 makes downloadApk fetch an APK that
 * install hands to the system installer.
 */
package com.sydenex.qhlibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.leon.channel.helper.ChannelReaderUtil;
import com.sydenex.qhlibrary.bean.ClientCallBackBean;
import com.sydenex.qhlibrary.bean.GameRoleBean;
import com.sydenex.qhlibrary.bean.PayBean;
import com.sydenex.qhlibrary.bean.ServiceBaseBean;
import com.sydenex.qhlibrary.callback.LogoutNotifier;
import com.sydenex.qhlibrary.callback.SdkCallbackListener;
import com.sydenex.qhlibrary.config.ConfigInfo;
import com.sydenex.qhlibrary.ui.SdkLoginActivity;
import com.sydenex.qhlibrary.ui.SdkPayActivity;
import com.sydenex.qhlibrary.ui.SdkQuickLoginActivity;
import com.sydenex.qhlibrary.ui.SdkUserVerifyActivity;
import com.sydenex.qhlibrary.utils.AppUtils;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.ScreenUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.view.floating_view.EnContext;
import com.sydenex.qhlibrary.view.floating_view.FlaotingViewJsInterFace;
import com.sydenex.qhlibrary.view.floating_view.FloatingMagnetView;
import com.sydenex.qhlibrary.view.floating_view.FloatingView;
import com.sydenex.qhlibrary.view.floating_view.FloatingWebView;
import com.sydenex.qhlibrary.view.floating_view.MagnetViewListener;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.download.Download;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkLogic {
    /**
     * Shared by the Kalle logger interceptor and the debug-only Log calls in gameLog.
     */
    String TAG = "QHSDK";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed object.
     */
    private static volatile GameSdkLogic sdkLogic;
    private GameSdkLogic() {
    }
    /**
     * Overwritten on each sdkInit call; gameLog prints nothing unless it is true.
     */
    private boolean isDebug;
    /**
     * Becomes true only on a code 1 init reply. An empty gid, any other code, a failed response or
     * an exception reset it to false, while code 6 leaves it unchanged.
     */
    private boolean checkInit;//sdk是否初始化成功
    /**
     * Created in the download's onStart and then read by the progress, finish and exception
     * callbacks, so it belongs to the most recent download.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until setLogOutNotifier is called; gameLogOut checks for null before notifying.
     */
    private LogoutNotifier logoutNotifier = null;

    /**
     * The lock is taken only while the instance is still null, so calls after the first skip
     * synchronization.
     */
    public static GameSdkLogic getInstance() {
        if (sdkLogic == null) {
            synchronized (GameSdkLogic.class) {
                if (sdkLogic == null) {
                    sdkLogic = new GameSdkLogic();
                }
            }
        }
        return sdkLogic;
    }

    /**
     * Sends the gameinit request asynchronously and reports the result through callback, which
     * must not be null. An empty gid fails at once with code 600 and sends no request.
     */
    public void sdkInit(final Activity activity, boolean isDebug, String gid, final SdkCallbackListener<String> callback) {
        this.isDebug = isDebug;
        if (StringUtils.isEmpty(gid)) {
            checkInit = false;
            callback.onFailure(600,"gid为空");
            return;
        }

        // 初始化Kalle。
        KalleConfig config = KalleConfig.newBuilder()
                .addInterceptor(new LoggerInterceptor(TAG, isDebug))
                .build();
        // Replaces the global Kalle config, so every later request in this class, including
        // gameLog, uses this logger setting.
        Kalle.setConfig(config);
        // "-1" is sent when the APK carries no channel value or when this is not the first run.
        String unid       = "-1";
        String isnew      = "-1";

        if(!StringUtils.isEmpty(ChannelReaderUtil.getChannel(activity.getApplicationContext()))){
            unid = ChannelReaderUtil.getChannel(activity.getApplicationContext());
        }
        //是否新用户
        if(SPUtils.getInstance().getBoolean("isnew", true)){
            // "isnew" defaults to true while it has never been stored, so the first init sends 1.
            // A code 1 reply stores false, and every later init sends -1.
            isnew = "1";
        }

        // The sign parameter carries the app signature digest from AppUtils.getAppSignatureSHA256,
        // alongside the package name and version code.
        String url = "?cmd=gameinit"+
                "&"+"gid="+gid+
                "&"+"pn="+AppUtils.getPackageName(activity)+
                "&"+"sdkver="+qhSdkVersionName()+
                "&"+"gamever="+AppUtils.getVersionCode(activity)+
                "&"+"unid="+unid+
                "&"+"isnew="+isnew+
                "&"+"sign="+AppUtils.getAppSignatureSHA256(activity);

        Kalle.get("https://m.gamesdk.example/unionapp/api.html" + url)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            // The reply body must be JSON matching ServiceBaseBean; its msg is
                            // copied into a ClientCallBackBean that is passed along only on the
                            // failure branch.
                            ServiceBaseBean baseBean = GsonUtils.fromJson(response.succeed(), ServiceBaseBean.class);
                            ClientCallBackBean<String> callBackBean = new ClientCallBackBean<>();
                            callBackBean.setMsg(baseBean.getMsg());
                            // Code 1 means success and is the only path that calls onSuccess and
                            // flips isnew to false.
                            if(baseBean.getCode()==1){
                                checkInit = true;
                                callback.onSuccess("初始化成功");
                                SPUtils.getInstance().put("isnew",false);
                            }else if(baseBean.getCode()==6){// 需要强制更新
                                // In this forced-update branch neither onSuccess nor onFailure is
                                // called, and checkInit keeps its previous value.
                                downloadApk(baseBean.getDlurl(),
                                        baseBean.getDltitle(),
                                        baseBean.getDlcontent(),
                                        baseBean.getApksize(),
                                        activity);
                            }else{
                                checkInit = false;
                                // Any other server code is handed through unchanged, with a JSON
                                // body such as {"msg":"..."}.
                                callback.onFailure(baseBean.getCode(), GsonUtils.toJson(callBackBean));
                            }
                        } else {
                            checkInit = false;
                            // Transport-level failures and exceptions both report code 500, with
                            // the raw failure text or the exception string.
                            callback.onFailure(500, response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        checkInit = false;
                        callback.onFailure(500, e.toString());
                    }
                });
    }

    /**
     * Chooses between the full login screen and the quick login screen depending on a cached login
     * record. The gid travels as the "qh_gid" extra.
     */
    public void sdkLogin(final Context context, String gid, final SdkCallbackListener<String> callback) {
        //清除uid、token
        SPUtils.getInstance().remove("qh_uid");
        // Both keys are removed before the init check, so even a refused login leaves no uid or
        // token behind, and the floating page then receives "-1" for them.
        SPUtils.getInstance().remove("qh_token");
        //校验sdk是否初始化成功
        if(checkInit){
            //初始化侧边栏
            showFloatingView(context,gid);

            //判断是否有登录缓存
            String verifyJson = SPUtils.getInstance().getString(context.getResources().
                    getString(ResourceUtils.getStringIdByName("qh_login_cache")),"");

            // The cache key comes from the string resource named qh_login_cache; an empty stored
            // value means that no previous login is cached.
            if (StringUtils.isEmpty(verifyJson)) {
                Intent intent = new Intent(context, SdkLoginActivity.class);
                intent.putExtra("qh_gid",gid);
                context.startActivity(intent);
                // Overwrites the static listener, so a pending login, pay or verify callback from
                // an earlier call is dropped.
                Delegate.listener = callback;
            }else{
                Intent intent = new Intent(context, SdkQuickLoginActivity.class);
                intent.putExtra("qh_gid",gid);
                context.startActivity(intent);
                Delegate.listener = callback;
            }
        }else{
            callback.onFailure(500, "初始化失败");
        }
    }

    /**
     * Passes the order to SdkPayActivity as a JSON string in the "PayBean" extra instead of as a
     * Parcelable.
     */
    public void sdkPay(Context context,PayBean bean , final SdkCallbackListener<String> callback) {
        if(checkInit){
            Intent intent = new Intent(context, SdkPayActivity.class);

            String PayBeanJson = GsonUtils.toJson(bean);
            intent.putExtra("PayBean", PayBeanJson);
            context.startActivity(intent);
            Delegate.listener = callback;
        }else{
            callback.onFailure(500, "初始化失败");
        }
    }


    /**
     * Starts SdkUserVerifyActivity for the given uid, passed as the "uid" extra, once init has
     * succeeded.
     */
    public void sdkVerify(Context context, String uid , final SdkCallbackListener<String> callback) {
        //校验sdk是否初始化成功
        if(checkInit){
            Intent intent = new Intent(context, SdkUserVerifyActivity.class);
            intent.putExtra("uid",uid);
            context.startActivity(intent);
            Delegate.listener = callback;
        }else{
            callback.onFailure(500, "初始化失败");
        }
    }

    /**
     * Does nothing at all, with no callback, when init has not succeeded. Every outcome of the IP
     * lookup still ends in gameLog, with "-1" as the IP on any failure.
     */
    public void sdkGameRoleInfo(final GameRoleBean info) {
        //校验sdk是否初始化成功
        if(checkInit){
            // 通过url方式获取客户端ip
            Kalle.get("http://pv.sohu.com/cityjson?ie=utf-8")
                    .param("qhSdkVersion", qhSdkVersionName())
                    .perform(new SimpleCallback<String>() {
                        @Override
                        public void onResponse(SimpleResponse<String, String> response) {
                            if (response.isSucceed()) {
                                String succeed = response.succeed();
                                int start = succeed.indexOf("{");
                                int end = succeed.indexOf("}");
                                // The reply contains no braces or has "}" before "{", so the role
                                // is reported without an IP.
                                if (start < 0 || end < start) {
                                    gameLog("-1",info);
                                    return;
                                }
                                succeed = succeed.substring(start,end+1);
                                if(succeed != null){
                                    try {
                                        JSONObject jsonObject = new JSONObject(succeed);
                                        // optString returns an empty string when "cip" is missing,
                                        // so the report then carries an empty IP rather than "-1".
                                        String ip = jsonObject.optString("cip");
                                        gameLog(ip,info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        gameLog("-1",info);
                                    }
                                }
                            } else {
                                gameLog("-1",info);
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            gameLog("-1",info);
                        }
                    });
        }
    }

    /**
     * Fire-and-forget report of the role event as cmd=gamelog query parameters. The reply affects
     * nothing and is only logged in debug mode.
     */
    private void gameLog(String ip,GameRoleBean info) {
        Kalle.get("http://m.gamesdk.example/unionapp/api.html")
                .param("cmd","gamelog")
                .param("act",info.getAct())
                .param("uid",info.getUid())
                .param("gid",info.getGid())
                .param("ip",ip)
                .param("serverid",info.getServerid())
                .param("rolename",info.getRolename())
                .param("roleid",info.getRoleid())
                .param("level",info.getLevel())
                .param("power",info.getPower())
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            if(isDebug)
                            Log.e(TAG, "succeed = " + response.succeed());
                        } else {
                                if(isDebug)
                                Log.e(TAG, "failed = " + response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if(isDebug)
                        Log.e(TAG, e.toString());
                    }
                });
    }

    //region 悬浮窗
    private void showFloatingView(final Context context,final String gid) {
        // Attaches the floating button to the given context; the click listener below is set again
        // on each login.
        FloatingView.get().add(context);

        FloatingView.get().listener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {

            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                // Each click builds and adds a new WebView overlay, so repeated clicks without
                // closing the page stack several of them.
                initFloatingView(context,gid);
            }
        });
    }

    /**
     * The context must be an Activity, because both the decor view and runOnUiThread are taken
     * from it; any other Context throws ClassCastException.
     */
    private void initFloatingView(final Context context, String gid) {
        final ViewGroup view = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        final FloatingWebView floatingWebView = new FloatingWebView(context) {
            @Override
            public void dismiss(final WebView webView) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.removeView(webView);
                        webView.destroy();
                    }
                });
            }
        };
        // The page receives 1 for portrait and 2 for landscape.
        String isPortrait = "1";
        if(ScreenUtils.isPortrait(context)){
            isPortrait = "1";
        }else {
            isPortrait = "2";
        }


        // The uid and token are read from SPUtils at click time, with "-1" sent for either when it
        // has not been stored.
        String url = "https://m.gamesdk.example/unionapp/left.html" +
                "?gid="+gid+
                "&isPortrait="+isPortrait+
                "&qhSdkVersion="+qhSdkVersionName()+
                "&uid="+SPUtils.getInstance().getString("qh_uid","-1")+
                "&token="+SPUtils.getInstance().getString("qh_token","-1");

        floatingWebView.loadUrl(url);
        // The bridge is exposed to page script as window.android; btnBack, gameLogOut and
        // downloadNotifier are the entry points it overrides.
        floatingWebView.addJavascriptInterface(new FlaotingViewJsInterFace(view) {
            @Override
            @JavascriptInterface
            public void btnBack() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.removeView(floatingWebView);
                        floatingWebView.destroy();
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void gameLogOut() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is removed before the logout notifier runs, so the game sees
                        // logout with the page already gone.
                        view.removeView(floatingWebView);
                        floatingWebView.destroy();
                        if (logoutNotifier != null) {
                            logoutNotifier.onSuccess();
                        }
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void downloadNotifier(final String url) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        //指定动作
                        intent.setAction(Intent.ACTION_VIEW);
                        // The page supplies the URL, which is opened in an external app through a
                        // chooser instead of inside the WebView.
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        // Checks for a handler first, because starting an ACTION_VIEW intent that
                        // no app can handle would throw; the toast covers that case.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            //启动
                            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                        } else {
                            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
            }
        }, "android");
        // The page fills the whole decor view, covering the game until it closes itself.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        floatingWebView.setLayoutParams(layoutParams);
        view.addView(floatingWebView);
    }
    //endregion

    public GameSdkLogic setLogOutNotifier(LogoutNotifier logoutNotifier) {
        // Returns the singleton so the call can be chained with the other SDK methods.
        this.logoutNotifier = logoutNotifier;
        return getInstance();
    }

    //region 强制升级
    private void downloadApk(String dlurl, final String dltitle, final String content, final String apkSize,final Activity activity) {
        // An empty download URL returns silently, so a code 6 init then shows nothing and reports
        // nothing.
        if(StringUtils.isEmpty(dlurl)){
            return;
        }
        // The APK lands in the external storage root, named with the current time in milliseconds,
        // for example 1700000000000.apk.
        Kalle.Download.get(dlurl)
                .directory(Environment.getExternalStorageDirectory().getPath())
                .fileName(System.currentTimeMillis()+".apk")
                .onProgress(new Download.ProgressBar() {
                    @Override
                    public void onProgress(int progress, long byteCount, long speed) {
                        // 设置进度。
                        long apksize = 1024*1024* Long.parseLong(apkSize);
                        long kbs = speed/1024;
                        long MB_S = kbs/1024;
                        // A speed of 3,145,728 B/s shows as "3MB/S". At 1,572,864 B/s the MB value
                        // is only 1, so it shows as "1536KB/S", and 1024 B/s or less shows as
                        // plain bytes.
                        String kb_s =MB_S> 1 ? MB_S+"MB/S" : kbs > 1 ? kbs+"KB/S" : speed+"B/S";
                        progressDialog.setMessage(content+":"+kb_s);
                        progressDialog.setProgress((int) (100*byteCount / apksize));
                    }
                })
                .perform(new Callback() {
                    @Override
                    public void onStart() {
                        // The dialog is built here with a maximum of 100, which matches the
                        // percentage computed in onProgress.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle(dltitle);
                        progressDialog.setMessage(content);
                        progressDialog.setMax(100);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    }

                    @Override
                    public void onCancel() {


                    }

                    @Override
                    public void onFinish(String path) {
                        // 下载完成，安装。
                        progressDialog.dismiss();
                        // The dialog is dismissed before the installer is launched on the
                        // downloaded path.
                        install(path);
                    }

                    @Override
                    public void onException(Exception e) {
                        // 下载失败。

                        progressDialog.dismiss();

                    }

                    @Override
                    public void onEnd() {

                    }
                });
    }
    //endregion

    //region sdk版本号
    public String qhSdkVersionName() {
        // The same version string is sent as sdkver at init and as qhSdkVersion to the IP lookup
        // and the floating page.
        return ConfigInfo.SDK_VISION;
    }
    //endregion

    private void install(String filePath) {
        File apkFile = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from the EnContext context even when that context is
        // not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(EnContext.get(), AppUtils.getPackageName(EnContext.get()) + ".fileProvider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        EnContext.get().startActivity(intent);
    }
}
