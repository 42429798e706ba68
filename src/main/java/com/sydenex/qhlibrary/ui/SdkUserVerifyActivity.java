/*
 * Identity-verification screen. It reads the uid from the launching intent, wires the verify
 * button, and attaches a VerifyServiceImpl with this activity as its view. A click builds a
 * VerifyBean from the uid, act "1" and the trimmed name and ID fields, then hands it to the
 * service. Success passes the response to Delegate.listener and closes the screen. Failure shows a
 * toast, passes the code and message to the same listener and also closes. showAppInfo only shows
 * a toast.
 */
package com.sydenex.qhlibrary.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.VerifyBean;
import com.sydenex.qhlibrary.call.Delegate;
import com.sydenex.qhlibrary.service.impl.VerifyServiceImpl;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.VerifyView;

/**
 * 实名认证
 */
public class SdkUserVerifyActivity extends BaseActivity implements VerifyView, View.OnClickListener {

    private EditText etVerifyName, etVerifyIdCard;
    private String uid;

    private VerifyServiceImpl verifyServiceImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_user_verify"));
        // The value is null when the intent has no "uid" extra; it is passed into the bean
        // unchanged.
        uid = getIntent().getStringExtra("uid");
        etVerifyName = findViewById(ResourceUtils.getIdByName("etVerifyName"));
        etVerifyIdCard = findViewById(ResourceUtils.getIdByName("etVerifyIdCard"));
        findViewById(ResourceUtils.getIdByName("btnVerify")).setOnClickListener(this);

        verifyServiceImpl = new VerifyServiceImpl();
        verifyServiceImpl.attachView(this);
    }

    @Override
    public void onClick(View v) {
        VerifyBean bean = new VerifyBean(uid, "1", etVerifyName.getText().toString().trim(),
                etVerifyIdCard.getText().toString().trim());
        verifyServiceImpl.verify(bean, this);
    }

    @Override
    public void verifyViewSuccess(String response) {
        // Delegate.listener is read without a null check, so it has to be set before a result
        // arrives.
        Delegate.listener.onSuccess(response);
        finish();
    }

    @Override
    public void verifyViewFailed(Integer statusCode, String responseString) {
        ToastUtils.showToast(this, responseString);
        Delegate.listener.onFailure(statusCode, responseString);
        // The screen closes on failure as well, so a retry means opening it again.
        finish();
    }

    @Override
    public void showAppInfo(String code, String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching drops the service's reference to this destroyed activity.
        verifyServiceImpl.detachView();
    }
}
