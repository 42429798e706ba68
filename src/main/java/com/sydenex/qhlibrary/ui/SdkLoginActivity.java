/*
 * Shows the SDK login screen, where the user signs in with an account or phone number plus a
 * password, or through SecVerify one-tap verification. Manual logins go through LoginServiceImpl,
 * which reports back through the LoginView callbacks. One-tap logins first look up the client IP,
 * then post the verification tokens, the app signature MD5, the channel and the gid to the login
 * endpoint themselves. Both paths end in loginSuccess, which either opens SdkQuickLoginActivity or
 * stores the uid and token and notifies Delegate.listener. LOGIN_TAG is shared state: the toggle
 * button flips it, and it is sent with each manual login and passed to the register screen.
 */
package com.sydenex.qhlibrary.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leon.channel.helper.ChannelReaderUtil;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.LoginBean;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.call.Delegate;
import com.sydenex.qhlibrary.service.impl.LoginServiceImpl;
import com.sydenex.qhlibrary.service.impl.QuickLoginServiceImpl;
import com.sydenex.qhlibrary.utils.AppUtils;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.ScreenUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.LoginView;
import com.sydenex.qhlibrary.view.floating_view.EnContext;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginActivity extends BaseActivity implements LoginView ,View.OnClickListener {

    EditText etInputAccountNumber, etInputPassword;
    Button btnLoading, btnRegister,btnQuickLoginLoading;
    ImageView ivBack;
    TextView btnLoginTel, tvLoginLostPwd, tvTitle;

    /**
     * The two values LOGIN_TAG can hold; onCreate sets it to the account value, and after that
     * only setAccountUI and setTelUI change it.
     */
    private final Integer LOGIN_ACCOUNT_TAG = 1;
    private final Integer LOGIN_TEL_TAG = 2;
    private Integer LOGIN_TAG ;

    private LoginServiceImpl loginServiceImpl;
    private QuickLoginServiceImpl quickLoginServiceImpl;
    /**
     * Read from the "qh_gid" extra in onCreate and forwarded unchanged to every login request, to
     * the register screen and to any relaunched login screen; it is null if the caller left the
     * extra out.
     */
    private String gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_login"));

        gid = getIntent().getStringExtra("qh_gid");

        tvTitle = findViewById(ResourceUtils.getIdByName("tvLoginTitle"));
        tvLoginLostPwd = findViewById(ResourceUtils.getIdByName("tvLoginLostPwd"));
        etInputAccountNumber = findViewById(ResourceUtils.getIdByName("etLoginInputAccountNumber"));
        etInputPassword = findViewById(ResourceUtils.getIdByName("etLoginInputPassword"));
        btnLoading = findViewById(ResourceUtils.getIdByName("btnLoginLoading"));
        btnRegister = findViewById(ResourceUtils.getIdByName("btnLoginRegister"));
        ivBack = findViewById(ResourceUtils.getIdByName("ivLoginBack"));
        btnLoginTel = findViewById(ResourceUtils.getIdByName("btnLoginTel"));
        btnQuickLoginLoading = findViewById(ResourceUtils.getIdByName("btnQuickLoginLoading"));

        // Starts in account mode without calling setAccountUI, so the hint, icon and title stay as
        // the layout inflated them.
        LOGIN_TAG = LOGIN_ACCOUNT_TAG;
        btnLoading.setOnClickListener(this);
        btnQuickLoginLoading.setOnClickListener(this);
        tvLoginLostPwd.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnLoginTel.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        initData();
    }

    /**
     * Creates both services and attaches this activity as their view, so their results arrive
     * through loginSuccess, loginFailed and showAppInfo; onDestroy detaches them again.
     */
    private void initData() {
        loginServiceImpl = new LoginServiceImpl();
        quickLoginServiceImpl = new QuickLoginServiceImpl();
        //依附
        loginServiceImpl.attachView(this);
        quickLoginServiceImpl.attachView(this);
    }

    /**
     * Parses the server JSON as LoginCallXhBean and branches on showxh. A value of 1 opens
     * SdkQuickLoginActivity with the same gid and closes this screen. A value of 2 saves uid and
     * token under "qh_uid" and "qh_token", hands the raw JSON to Delegate.listener.onSuccess and
     * closes. Any other value leaves the screen open and reports nothing.
     */
    @Override
    public void loginSuccess(String data) {
        LoginCallXhBean loginCallBean = GsonUtils.fromJson(data, LoginCallXhBean.class);
        if (loginCallBean.getShowxh() == 1) {
            Intent intent = new Intent(SdkLoginActivity.this, SdkQuickLoginActivity.class);
            intent.putExtra("qh_gid", gid);
            startActivity(intent);
            finish();
        }
        else if (loginCallBean.getShowxh() == 2) {
            SPUtils.getInstance().put("qh_uid",loginCallBean.getUid());
            SPUtils.getInstance().put("qh_token",loginCallBean.getToken());
            Delegate.listener.onSuccess(data);
            finish();
        }
    }

    /**
     * Forwards the failure to the SDK listener without closing the screen; callers that must end
     * the screen call finish themselves, as both back handlers do.
     */
    @Override
    public void loginFailed(Integer code, String data) {
        Delegate.listener.onFailure(code, data);
    }

    /**
     * Only the message is shown; data is ignored.
     */
    @Override
    public void showAppInfo(String msg, String data) {
        ToastUtils.showToast(SdkLoginActivity.this, msg);
    }

    /**
     * Detaching stops service results that arrive after destruction from reaching this finished
     * view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑
        loginServiceImpl.detachView();
        quickLoginServiceImpl.detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key counts as a user cancel: it reports 60001 and closes. Returning true
        // consumes the event, so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            loginFailed(60001, "登录取消");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Resource ids are looked up by name through ResourceUtils on each click and compared in
        // turn; a view matching none of them does nothing.
        int id = view.getId();
        //登录
        if (id == ResourceUtils.getIdByName("btnLoginLoading")) {
            String user = etInputAccountNumber.getText().toString().trim();
            String password = etInputPassword.getText().toString().trim();
            // Input is only trimmed here, with no checks. LOGIN_TAG goes with the credentials, so
            // the request carries whether the first field holds an account or a phone number.
            LoginBean bean = new LoginBean(user, password, gid, LOGIN_TAG);
            loginServiceImpl.login(bean, this);
        }
        //注册
        else if (id == ResourceUtils.getIdByName("btnLoginRegister")) {
            Intent registerIntent = new Intent(SdkLoginActivity.this, SdkRegisterActivity.class);
            // The register screen gets gid under the key "gid", not the "qh_gid" key that the
            // login screens use.
            registerIntent.putExtra("LOGIN_TAG",LOGIN_TAG);
            registerIntent.putExtra("gid",gid);
            startActivity(registerIntent);
        }
        //返回
        else if (id == ResourceUtils.getIdByName("ivLoginBack")) {
            loginFailed(60001, "登录取消");
            finish();
        }
        //忘记密码
        else if (id == ResourceUtils.getIdByName("tvLoginLostPwd")) {
            // Opens the lost-password screen without gid or mode; this screen stays open
            // underneath it.
            startActivity(SdkLostPwdActivity.class);
        }
        //账号登录与手机号登录切换
        else if (id == ResourceUtils.getIdByName("btnLoginTel")) {
            if (LOGIN_TAG == LOGIN_ACCOUNT_TAG){
                setTelUI();

            }else if (LOGIN_TAG == LOGIN_TEL_TAG){
                setAccountUI();
            }
        }
        //快捷登录
        else if (id == ResourceUtils.getIdByName("btnQuickLoginLoading")){
            // Full-screen dialog theme, privacy checkbox ticked by default, dialog as wide as the
            // app screen and shifted 60 on the x axis.
            UiSettings uiSettings = new UiSettings.Builder()
                    .setFullScreen(true)//设置全屏
                    .setDialogTheme(true)

                    .setCheckboxDefaultState(true)
                    .setDialogWidth(ScreenUtils.getAppScreenWidth())
                    .setDialogOffsetX(60).build();
            // The settings must be applied before verify is called so that the authorization page
            // uses them.
            SecVerify.setUiSettings(uiSettings);

            SecVerify.verify(new VerifyCallback() {
                public void onOtherLogin() {
                    // Choosing another login method starts a new instance of this activity with
                    // the same gid; the current instance stays in the back stack.
                    Intent intent = new Intent(SdkLoginActivity.this, SdkLoginActivity.class);
                    intent.putExtra("qh_gid", gid);
                    startActivity(intent);
                }

                public void onUserCanceled() {
                    // A cancel from the verification page reports 5002 and a verification failure
                    // reports 50001; unlike the back key, both leave the screen open.
                    loginFailed(5002, "登录取消");
                }

                @Override
                public void onComplete(VerifyResult data) {
                    String md5 = AppUtils.getAppSignatureMD5(SdkLoginActivity.this);
                    // Strips colons from the signing-certificate MD5 and lowercases it, so
                    // "AB:CD:EF" becomes "abcdef" before it is sent as the md5 parameter.
                    md5 = md5.replaceAll(":","").toLowerCase();
                    quickLoginSuccess(data.getOpToken(), data.getOperator(), data.getToken(), gid,md5,SdkLoginActivity.this);
                }

                public void onFailure(VerifyException e) {
                    loginFailed(50001, "登录失败");
                }
            });

        }
    }

    /**
     * Clears both fields so a value typed in phone mode is not reused, then restores plain-text
     * input, the user icon, the account hint and the title, and sets LOGIN_TAG. The drawable needs
     * bounds before setCompoundDrawables, which draws it at whatever bounds it already has.
     */
    private void setAccountUI(){
        etInputAccountNumber.setText("");
        etInputPassword.setText("");
        etInputAccountNumber.setHint(ResourceUtils.getStringIdByName("qh_input_account_number"));
        etInputAccountNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        Drawable drawable = getResources().getDrawable(
                ResourceUtils.getMipmapIdByName("qh_user"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        etInputAccountNumber.setCompoundDrawables(drawable, null, null, null);
        btnLoginTel.setText("手机号登陆");
        LOGIN_TAG = LOGIN_ACCOUNT_TAG;
        tvTitle.setText(ResourceUtils.getStringIdByName("qh_account_load"));
    }

    /**
     * Mirror of setAccountUI for phone mode: phone-keypad input, a different icon, the phone hint
     * and title, and LOGIN_TAG set to the phone value.
     */
    private void setTelUI(){
        etInputAccountNumber.setText("");
        etInputPassword.setText("");
        etInputAccountNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        Drawable drawable = getResources().getDrawable(
                ResourceUtils.getMipmapIdByName("user_name"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        etInputAccountNumber.setCompoundDrawables(drawable, null, null, null);
        etInputAccountNumber.setHint(ResourceUtils.getStringIdByName("qh_input_tel_number"));
        btnLoginTel.setText("账号登陆");
        tvTitle.setText(ResourceUtils.getStringIdByName("qh_tel_load"));
        LOGIN_TAG = LOGIN_TEL_TAG;
    }

    /**
     * Looks up the client IP and then always calls doLogin. A failed request, an exception, a
     * response without braces or unparsable JSON each send ip "-1" instead, so the lookup changes
     * only the ip value and never blocks the login.
     */
    private void quickLoginSuccess(String opToken, String operator, String token, String gid, String md5,Context context) {
        Kalle.get("https://pv.sohu.com/cityjson?ie=utf-8").perform(new SimpleCallback<String>() {
            @Override
            public void onResponse(SimpleResponse<String, String> response) {
                if (response .isSucceed()) {
                    String succeed = response.succeed();
                     int start_index = succeed.indexOf("{");
                     int last_index = succeed.indexOf("}");
                    // 响应中没有完整的 JSON 时按未取到 IP 处理
                    String jsonSubString = (start_index >= 0 && last_index > start_index)
                            ? succeed.substring(start_index, last_index+1) : null;
                    if (jsonSubString != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonSubString);
                            String ip = jsonObject.optString("cip");
                            doLogin("https://m.sdk-service.example/unionapp/syphonelogin.html", ip, opToken, operator, token, gid,md5);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            doLogin("https://m.sdk-service.example/unionapp/syphonelogin.html", "-1", opToken, operator, token, gid,md5);
                        }
                    } else {
                        doLogin("https://m.sdk-service.example/unionapp/syphonelogin.html", "-1", opToken, operator, token, gid,md5);
                    }
                } else {
                    doLogin("https://m.sdk-service.example/unionapp/syphonelogin.html", "-1", opToken, operator, token, gid,md5);
                }
            }
            @Override
            public void onException(Exception e) {
                super.onException(e);
                doLogin("https://m.sdk-service.example/unionapp/syphonelogin.html", "-1", opToken, operator, token, gid,md5);
            }
        });
    }

    /**
     * Posts the one-tap tokens, channel, the fixed type "my", md5, gid and ip. A code of 1 caches
     * the result as JSON in SPUtils, under the key read from the qh_login_cache string resource,
     * and calls loginSuccess; other codes and transport errors only show a toast.
     */
    private void doLogin(String url, String ip , String opToken, String operator, String token, String gid, String md5){
        String channel;
        // The channel comes from the packaged channel info; an empty or missing channel is sent as
        // "-1".
        if (StringUtils.isEmpty(ChannelReaderUtil.getChannel(EnContext.get()))){
            channel = "-1";
        }else {
            channel = ChannelReaderUtil.getChannel(EnContext.get());
        }
        Kalle.post(url).
                param("token",token).
                param("opToken",opToken).
                param("operator",operator).
                param("channel",channel).
                param("type","my").
                param("md5",md5).
                param("gid",gid).
                param("ip",ip).
                perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()){
                            LoginCallBean baseBean = GsonUtils.fromJson(response.succeed(), LoginCallBean.class);
                            // A code that is not numeric makes parseInt throw
                            // NumberFormatException inside this callback.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                // With showxh 1, the plain bean is repacked as a LoginCallXhBean
                                // holding a single entry (id "1", a default-account tag and the
                                // returned uid), so the cache stores it in the same form as a
                                // multi-account result.
                                if (baseBean.getShowxh() == 1){
                                    LoginCallXhBean.XhdataBean xhdataBean = new LoginCallXhBean.XhdataBean();
                                    xhdataBean.setUid(baseBean.getUid());
                                    xhdataBean.setId("1");
                                    xhdataBean.setTag("默认账号");
                                    List<LoginCallXhBean.XhdataBean> list = new ArrayList<>();
                                    list.add(xhdataBean);
                                    LoginCallXhBean xhBean = new LoginCallXhBean();
                                    xhBean.setCode(baseBean.getCode());
                                    xhBean.setMsg(baseBean.getMsg());
                                    xhBean.setQhage(baseBean.getQhage());
                                    xhBean.setShowxh(baseBean.getShowxh());
                                    xhBean.setToken(baseBean.getToken());
                                    xhBean.setUname(baseBean.getUname());
                                    xhBean.setUid(baseBean.getUid());
                                    xhBean.setXhdata(list);
                                    SPUtils.getInstance().put(getString(ResourceUtils.getStringIdByName("qh_login_cache")), GsonUtils.toJson(xhBean));
                                } else {
                                    SPUtils.getInstance().put(getString(ResourceUtils.getStringIdByName("qh_login_cache")), GsonUtils.toJson(baseBean));
                                }
                                // loginSuccess parses this JSON as LoginCallXhBean and reads only
                                // showxh, uid and token, so passing the plain bean is enough.
                                loginSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                ToastUtils.showToast(SdkLoginActivity.this, baseBean.getMsg());
                            }
                        }else {
                            ToastUtils.showToast(SdkLoginActivity.this, response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        ToastUtils.showToast(SdkLoginActivity.this, e.toString());
                    }
                });
    }
}
