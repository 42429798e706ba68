/*
 * Resets a forgotten password by phone: the user enters a phone number and a new password,
 * requests an SMS code, then submits the phone number, code and password together. getSms checks
 * the phone format and password length before posting; on success it starts a 60-second countdown
 * that keeps the request button disabled. The change action posts to setPwd and closes the screen
 * when the returned status is 1. The timer field links getSms and onDestroy, so a running
 * countdown is cancelled when the screen is destroyed.
 */
package com.sydenex.qhlibrary.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.SmsServiceBean;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.RegexUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

public class SdkLostPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText etLostPwdTel,etLostPwdSmsCode,etLostPwdNewPwd;

    private TextView tvLostPwdGetSmsCode;
    private TextView btnLostPwdChange;
    /**
     * Null until the first successful code request; each success stores its new countdown here.
     */
    private CountDownTimer timer;
    private ImageView ivLostPwdBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_lost_pwd"));
        etLostPwdTel = findViewById(ResourceUtils.getIdByName("etLostPwdTel"));
        etLostPwdSmsCode = findViewById(ResourceUtils.getIdByName("etLostPwdSmsCode"));
        etLostPwdNewPwd = findViewById(ResourceUtils.getIdByName("etLostPwdNewPwd"));
        tvLostPwdGetSmsCode = findViewById(ResourceUtils.getIdByName("tvLostPwdGetSmsCode"));
        btnLostPwdChange = findViewById(ResourceUtils.getIdByName("btnLostPwdChange"));
        ivLostPwdBack = findViewById(ResourceUtils.getIdByName("ivLostPwdBack"));

        ivLostPwdBack.setOnClickListener(this);
        tvLostPwdGetSmsCode.setOnClickListener(this);
        btnLostPwdChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click is matched against ids that ResourceUtils looks up by name.
        int id = v.getId();
        //获取验证码
        if (id == ResourceUtils.getIdByName("tvLostPwdGetSmsCode")){
            getSms();
        }
        //返回
        else if (id == ResourceUtils.getIdByName("ivLostPwdBack")){
            finish();
        }
        //更改密码
        else if (id == ResourceUtils.getIdByName("btnLostPwdChange")){
            String newPwd = etLostPwdNewPwd.getText().toString().trim();
            String sCode = etLostPwdSmsCode.getText().toString().trim();
            String tel = etLostPwdTel.getText().toString().trim();
            // Length is checked first, so an empty password gets the length message; the fill-in
            // check below therefore fires only when the code or the phone number is empty.
            if (newPwd.length() < 6){
                ToastUtils.showToast(this,"密码不能小于6位数");
                return;
            }
            if (StringUtils.isEmpty(newPwd)||StringUtils.isEmpty(sCode)||StringUtils.isEmpty(tel)){
                ToastUtils.showToast(this,"请确认是否填写全部数据");
                return;
            }
            // The reply is parsed as SmsServiceBean. Status 1 shows the server message and closes
            // the screen; any other status shows the message and keeps the input so the user can
            // retry.
            Kalle.post("https://m.sdk-service.example/Api/api/cmd/setPwd.html").
                    param("tel",tel).param("vcode",sCode).param("pwd",newPwd).perform(new SimpleCallback<String>() {
                @Override
                public void onResponse(SimpleResponse<String, String> response) {
                    if (response.isSucceed()){
                        SmsServiceBean baseBean = GsonUtils.fromJson(response.succeed(), SmsServiceBean.class);
                        if (baseBean.getStatus() == 1) {
                            ToastUtils.showToast(SdkLostPwdActivity.this,baseBean.getMsg());
                            finish();
                        }else {
                            ToastUtils.showToast(SdkLostPwdActivity.this,baseBean.getMsg());
                        }
                    }else {
                        ToastUtils.showToast(SdkLostPwdActivity.this,response.failed());
                    }
                }

                @Override
                public void onException(Exception e) {
                    ToastUtils.showToast(SdkLostPwdActivity.this,e.toString());
                }
            });
        }
    }

    /**
     * The new password is required before a code can be requested, because it is posted together
     * with the phone number and type "2".
     */
    private void getSms(){
        String tel = etLostPwdTel.getText().toString().trim();
        String newPwd = etLostPwdNewPwd.getText().toString().trim();
        if (RegexUtils.isMobileExact(tel,null)){
            //密码小于6位
            if (newPwd.length() < 6) {
                ToastUtils.showToast(this, "请填入密码并且密码不能小于6位!");
                return;
            }
            Kalle.post("https://m.sdk-service.example/Api/api/cmd/getSmsCode.html").
                    param("tel", tel).param("pwd", newPwd).param("type", "2").
                    perform(new SimpleCallback<String>() {
                        @Override
                        public void onResponse(SimpleResponse<String, String> response) {
                            if (response.isSucceed()) {
                                SmsServiceBean baseBean = GsonUtils.fromJson(response.succeed(), SmsServiceBean.class);
                                if (baseBean.getStatus() == 1) {

                                    // A 60000 ms countdown with 1000 ms ticks. Each tick keeps the
                                    // button disabled and shows the whole seconds left, so 45300
                                    // ms displays "45S"; onFinish enables the button again and
                                    // shows the retry text.
                                    timer = new CountDownTimer(1000 * 60, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            tvLostPwdGetSmsCode.setEnabled(false);
                                            tvLostPwdGetSmsCode.setText(millisUntilFinished / 1000 + "S");
                                        }

                                        @Override
                                        public void onFinish() {
                                            tvLostPwdGetSmsCode.setEnabled(true);
                                            tvLostPwdGetSmsCode.setText("重新获取");
                                        }
                                    }.start();

                                } else {
                                    ToastUtils.showToast(SdkLostPwdActivity.this, "发送短信失败 : " + baseBean.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(SdkLostPwdActivity.this, "发送短信失败 : " + response.failed());
                            }
                        }

                        @Override
                        public void onException(Exception e) {
                            ToastUtils.showToast(SdkLostPwdActivity.this, "发送短信失败 : " + e.toString());
                        }
                    });
        }else {
            ToastUtils.showToast(this,"请输入正确的手机号");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed; the check covers the case where no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }
}
