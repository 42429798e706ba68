/*
 * Registers a new account either by user name and password or by phone number, SMS code and
 * password, chosen by the LOGIN_TAG intent extra, and treats a successful registration as a login.
 * Clicks are routed by view id: the code button sends an SMS request, and the register button
 * either calls accountRegister or hands a SmsRegisterBean to SmsRegisterServiceImpl. Both paths
 * end in registerSuccess, which saves uid and token, notifies Delegate.listener and finishes every
 * activity in ActivityUtils.activityList, or in registerFailed, which only shows a toast.
 */
package com.sydenex.qhlibrary.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leon.channel.helper.ChannelReaderUtil;
import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.SmsRegisterBean;
import com.sydenex.qhlibrary.bean.SmsServiceBean;
import com.sydenex.qhlibrary.call.Delegate;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.service.impl.LoginServiceImpl;
import com.sydenex.qhlibrary.service.impl.SmsRegisterServiceImpl;
import com.sydenex.qhlibrary.utils.ActivityUtils;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.RegexUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.RegisterView;
import com.sydenex.qhlibrary.view.SmsRegisterView;
import com.sydenex.qhlibrary.view.floating_view.EnContext;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * 注册：账号注册(LOGIN_TAG 1)与手机号注册(LOGIN_TAG 2)，注册成功即登录
 */
public class SdkRegisterActivity extends BaseActivity implements RegisterView, SmsRegisterView, View.OnClickListener {

    /**
     * Value of LOGIN_TAG that selects phone registration; any other value means account
     * registration.
     */
    private final Integer LOGIN_TEL_TAG = 2;
    private Integer LOGIN_TAG;
    private String gid;

    private EditText etRegisterAccount, etRegisterPassword, etRegisterSmsCode;
    private TextView tvRegisterGetSmsCode;

    private SmsRegisterServiceImpl smsRegisterServiceImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_register"));
        // Defaults to 1, account registration, when the extra is missing.
        LOGIN_TAG = getIntent().getIntExtra("LOGIN_TAG", 1);
        // The game id from the gid extra is sent with both registration kinds.
        gid = getIntent().getStringExtra("gid");

        etRegisterAccount = findViewById(ResourceUtils.getIdByName("etRegisterAccount"));
        etRegisterPassword = findViewById(ResourceUtils.getIdByName("etRegisterPassword"));
        etRegisterSmsCode = findViewById(ResourceUtils.getIdByName("etRegisterSmsCode"));
        tvRegisterGetSmsCode = findViewById(ResourceUtils.getIdByName("tvRegisterGetSmsCode"));
        ImageView ivRegisterBack = findViewById(ResourceUtils.getIdByName("ivRegisterBack"));

        // In phone mode the account field becomes a phone-number field and the SMS code row is
        // shown; in account mode those views keep their layout visibility.
        if (LOGIN_TAG == LOGIN_TEL_TAG) {
            etRegisterAccount.setHint(ResourceUtils.getStringIdByName("qh_input_tel_number"));
            etRegisterAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            etRegisterSmsCode.setVisibility(View.VISIBLE);
            tvRegisterGetSmsCode.setVisibility(View.VISIBLE);
        }
        tvRegisterGetSmsCode.setOnClickListener(this);
        ivRegisterBack.setOnClickListener(this);
        findViewById(ResourceUtils.getIdByName("btnRegister")).setOnClickListener(this);

        // Created in every mode but used only by the phone path, and detached again in onDestroy.
        smsRegisterServiceImpl = new SmsRegisterServiceImpl();
        smsRegisterServiceImpl.attachView(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, the back button included, so every
        // handler sees the same trimmed values.
        String user = etRegisterAccount.getText().toString().trim();
        String pwd = etRegisterPassword.getText().toString().trim();
        //获取验证码
        if (id == ResourceUtils.getIdByName("tvRegisterGetSmsCode")) {
            getSms(user, pwd);
        }
        //返回
        else if (id == ResourceUtils.getIdByName("ivRegisterBack")) {
            finish();
        }
        //注册
        else if (id == ResourceUtils.getIdByName("btnRegister")) {
            if (LOGIN_TAG == LOGIN_TEL_TAG) {
                String code = etRegisterSmsCode.getText().toString().trim();
                // Result handling is left to SmsRegisterServiceImpl, whose view callbacks in this
                // class forward to the account-path handlers.
                smsRegisterServiceImpl.smsRegister(new SmsRegisterBean(code, pwd, user, gid), this);
            } else {
                accountRegister(user, pwd);
            }
        }
    }

    /**
     * Checks the number locally with RegexUtils before any request, and an invalid number only
     * shows a toast. The password goes out with the number and type 1, and only the service's
     * message is shown, so the user still types the SMS code.
     */
    private void getSms(String tel, String pwd) {
        if (!RegexUtils.isMobileExact(tel, null)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        Kalle.post("https://m.sdk-service.example/Api/api/cmd/getSmsCode.html").
                param("tel", tel).param("pwd", pwd).param("type", "1").
                perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            SmsServiceBean baseBean = GsonUtils.fromJson(response.succeed(), SmsServiceBean.class);
                            ToastUtils.showToast(SdkRegisterActivity.this, baseBean.getMsg());
                        } else {
                            ToastUtils.showToast(SdkRegisterActivity.this, "发送短信失败 : " + response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        ToastUtils.showToast(SdkRegisterActivity.this, "发送短信失败 : " + e.toString());
                    }
                });
    }

    private void accountRegister(String user, String pwd) {
        // A missing channel is sent as -1, as in the password login.
        String channel = ChannelReaderUtil.getChannel(EnContext.get());
        Kalle.post(HttpUrlConstants.getRegisterUrl())
                .param("cmd", "reg")
                .param("user", user)
                .param("pwd", pwd)
                .param("gid", gid)
                .param("channel", StringUtils.isEmpty(channel) ? "-1" : channel)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            LoginCallBean baseBean = GsonUtils.fromJson(response.succeed(), LoginCallBean.class);
                            // Code 1 means the account was created and logged in. The reply is
                            // cached with LoginServiceImpl.saveLoginCache before the success path
                            // runs.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                LoginServiceImpl.saveLoginCache(SdkRegisterActivity.this, baseBean);
                                registerSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                registerFailed(Integer.parseInt(baseBean.getCode()), baseBean.getMsg());
                            }
                        } else {
                            registerFailed(500, response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        registerFailed(500, e.toString());
                    }
                });
    }

    @Override
    public void registerSuccess(String response) {
        LoginCallBean loginCallBean = GsonUtils.fromJson(response, LoginCallBean.class);
        // uid and token go under fixed keys, separate from the cache entry. For the phone path,
        // these are the only local values written in this class.
        SPUtils.getInstance().put("qh_uid", loginCallBean.getUid());
        SPUtils.getInstance().put("qh_token", loginCallBean.getToken());
        // Delegate.listener is a static field that must be set before a registration succeeds, and
        // it receives the full reply JSON.
        Delegate.listener.onSuccess(response);
        //关闭SDK的界面
        for (Activity activity : ActivityUtils.activityList) {
            activity.finish();
        }
    }

    @Override
    public void registerFailed(Integer statusCode, String responseString) {
        // Only the message is shown; the status code is ignored.
        ToastUtils.showToast(this, responseString);
    }

    @Override
    public void smsRegisterSuccess(String response) {
        registerSuccess(response);
    }

    @Override
    public void smsRegisterFailed(Integer statusCode, String responseString) {
        registerFailed(statusCode, responseString);
    }

    @Override
    public void showAppInfo(String code, String msg) {
        // The code is ignored and only the message is toasted.
        ToastUtils.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the attachView made in onCreate.
        smsRegisterServiceImpl.detachView();
    }
}
