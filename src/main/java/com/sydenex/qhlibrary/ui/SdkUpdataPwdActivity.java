/*
 * Password-change screen. onCreate inflates the layout by resource name, wires the submit and back
 * buttons to onClick, and attaches a new UpdataPwdServiceImpl with this activity as its view.
 * Submitting sends the trimmed old and new passwords to the service, which answers through
 * updataPwdSuccess, updataPwdFailed or showAppInfo. Success shows a toast and closes the screen;
 * failure and info only show a toast, so the user can retry. onDestroy detaches the service so it
 * drops its reference to this activity.
 */
package com.sydenex.qhlibrary.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.service.impl.UpdataPwdServiceImpl;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.UpdataPwdView;

/**
 * 修改密码
 */
public class SdkUpdataPwdActivity extends BaseActivity implements UpdataPwdView, View.OnClickListener {

    private EditText etUpdataPwdOld, etUpdataPwdNew;

    private UpdataPwdServiceImpl updataPwdServiceImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime through ResourceUtils instead of
        // generated R constants.
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdk_updata_pwd"));
        etUpdataPwdOld = findViewById(ResourceUtils.getIdByName("etUpdataPwdOld"));
        etUpdataPwdNew = findViewById(ResourceUtils.getIdByName("etUpdataPwdNew"));
        findViewById(ResourceUtils.getIdByName("btnUpdataPwd")).setOnClickListener(this);
        findViewById(ResourceUtils.getIdByName("ivUpdataPwdBack")).setOnClickListener(this);

        updataPwdServiceImpl = new UpdataPwdServiceImpl();
        updataPwdServiceImpl.attachView(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name on every click. A name missing from the package gives 0, which
        // matches no clickable view here.
        int id = v.getId();
        if (id == ResourceUtils.getIdByName("btnUpdataPwd")) {
            // No local check: blank or equal passwords are passed on after trimming, and any
            // checking is left to the service.
            updataPwdServiceImpl.updataPwd(etUpdataPwdOld.getText().toString().trim(),
                    etUpdataPwdNew.getText().toString().trim(), this);
        } else if (id == ResourceUtils.getIdByName("ivUpdataPwdBack")) {
            finish();
        }
    }

    @Override
    public void updataPwdSuccess(String response) {
        ToastUtils.showToast(this, "密码修改成功");
        // finish runs only after the toast is queued, so the message still shows over the previous
        // screen.
        finish();
    }

    @Override
    public void updataPwdFailed(Integer statusCode, String responseString) {
        // Only the message is shown; the status code is ignored here.
        ToastUtils.showToast(this, responseString);
    }

    @Override
    public void showAppInfo(String code, String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is detached after super.onDestroy, so it no longer points at this activity.
        updataPwdServiceImpl.detachView();
    }
}
