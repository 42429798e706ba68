/*
 * Submits a real-name check for a user. verify stores the activity and forwards uid, act, card
 * name and card number from the bean as query parameters of a GET with cmd userverify. The request
 * goes to the address that HttpUrlConstants.getRegisterUrl returns. Outcomes reach the attached
 * view through verifyViewSuccess or verifyViewFailed, and the callbacks do nothing once the view
 * is detached.
 */
package com.sydenex.qhlibrary.service.impl;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.VerifyBean;
import com.sydenex.qhlibrary.bean.VerifyCallBean;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.service.VerifyService;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.VerifyView;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * 实名认证
 */

public class VerifyServiceImpl implements VerifyService {

    private VerifyView mvpVerifyView;

    private BaseActivity activity;

    @Override
    public void attachView(VerifyView mvpVerifyView) {
        this.mvpVerifyView = mvpVerifyView;
    }

    @Override
    public void verify(VerifyBean verifyBean, BaseActivity activity) {
        this.activity = activity;
        verifyMethod(HttpUrlConstants.getRegisterUrl(), verifyBean.getUid(),verifyBean.getAct(),verifyBean.getCardname(),verifyBean.getCardnum());
    }

    private void verifyMethod(String url, String uid, String act, String cardname, String cardnum) {
        Kalle.get(url)
                .param("cmd", "userverify")
                .param("uid",uid)
                .param("act",act)
                .param("cardname",cardname)
                .param("cardnum",cardnum)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (mvpVerifyView == null) { // the screen is gone
                            return;
                        }
                        if (response.isSucceed()) {
                            VerifyCallBean baseBean = GsonUtils.fromJson(response.succeed(), VerifyCallBean.class);
                            // The code arrives as a string and is parsed. On 1 the whole bean goes
                            // back as JSON; otherwise the server's own code and message are passed
                            // to verifyViewFailed.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                mvpVerifyView.verifyViewSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                mvpVerifyView.verifyViewFailed(Integer.valueOf(baseBean.getCode()),baseBean.getMsg());
                            }
                        } else {
                            // An unsuccessful HTTP response both shows a toast and reports failure
                            // to the view with the fixed code 500 and the failure text.
                            ToastUtils.showToast(activity, response.failed());
                            mvpVerifyView.verifyViewFailed(500,response.failed());
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        // Exceptions report the fixed code 550 with the exception text and, unlike
                        // the HTTP failure branch, show no toast.
                        if (mvpVerifyView != null)
                            mvpVerifyView.verifyViewFailed(550,e.toString());
                    }
                });
    }

    @Override
    public void detachView() {
        // Both callbacks check for this null view before doing anything, so a detached screen
        // receives no calls and no toasts.
        mvpVerifyView = null;
    }
}
