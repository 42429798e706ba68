/*
 * Logs in again from a cached login reply. quickLogin reads uid and token from the cached JSON,
 * posts them with cmd tokenlogin, and reports to the attached view. Unlike the password login,
 * both success and failure reach the view, with 500 used for HTTP and network errors, and nothing
 * is cached here.
 */
package com.sydenex.qhlibrary.service.impl;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.view.LoginView;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * 缓存登录（uid + token）
 */

public class QuickLoginServiceImpl implements BaseService<LoginView> {

    /**
     * Nulled by detachView. Both callbacks test it, so a reply arriving after detach is dropped.
     */
    private LoginView mvpLoginView;

    @Override
    public void attachView(LoginView mvpLoginView) {
        this.mvpLoginView = mvpLoginView;
    }

    public void quickLogin(String loginCache, BaseActivity activity) {
        // loginCache must be JSON in the LoginCallBean shape, such as the entry
        // LoginServiceImpl.saveLoginCache stores; only uid and token are used from it.
        LoginCallBean cacheBean = GsonUtils.fromJson(loginCache, LoginCallBean.class);
        Kalle.post(HttpUrlConstants.getQuickLoginUrl())
                .param("cmd", "tokenlogin")
                .param("uid", cacheBean.getUid())
                .param("token", cacheBean.getToken())
                .param("gid", activity.getIntent().getStringExtra("qh_gid"))
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (mvpLoginView == null) { // the screen is gone
                            return;
                        }
                        if (response.isSucceed()) {
                            LoginCallBean baseBean = GsonUtils.fromJson(response.succeed(), LoginCallBean.class);
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                // The raw response body is passed on unchanged.
                                mvpLoginView.loginSuccess(response.succeed());
                            } else {
                                // A server refusal passes the server's own code and message, so a
                                // code of 0 arrives as loginFailed(0, msg).
                                mvpLoginView.loginFailed(Integer.parseInt(baseBean.getCode()), baseBean.getMsg());
                            }
                        } else {
                            mvpLoginView.loginFailed(500, response.failed());
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        if (mvpLoginView != null)
                            mvpLoginView.loginFailed(500, e.toString());
                    }
                });
    }

    @Override
    public void detachView() {
        mvpLoginView = null;
    }
}
