/*
 * Changes the signed-in user's password. updataPwd records the activity, and updataPwdMethod reads
 * the cached login JSON from shared preferences under the qh_login_cache key and takes uid and
 * token from it. It then posts the old and new passwords with cmd uppwd. A result code of 1 goes
 * to the attached view as JSON, while any other result, HTTP failure or exception is shown only as
 * a toast through the stored activity.
 */
package com.sydenex.qhlibrary.service.impl;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.ServiceBaseBean;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.service.UpdataPwdService;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.UpdataPwdView;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

/**
 * 修改密码
 */

public class UpdataPwdServiceImpl implements UpdataPwdService {

    /**
     * Null until attachView and again after detachView; only the success branch consults it.
     */
    private UpdataPwdView mvpUpdataPwdView;

    /**
     * Stored on each updataPwd call because the callbacks need it for toasts, and updataPwdMethod
     * needs it to resolve the cache key.
     */
    private BaseActivity activity;

    @Override
    public void attachView(UpdataPwdView mvpUpdataPwdView) {
        this.mvpUpdataPwdView = mvpUpdataPwdView;
    }

    @Override
    public void updataPwd(String oldPwd, String newPwd, BaseActivity activity) {
        this.activity = activity;
        updataPwdMethod(HttpUrlConstants.getUpdataPwdUrl(), oldPwd, newPwd);
    }

    private void updataPwdMethod(String url, String oldPwd, String newPwd) {
        // A login must already be cached, because the uid and token sent with the request come
        // only from this stored JSON, the same entry the phone registration writes.
        String loginCache = SPUtils.getInstance().getString(activity.getResources().getString(ResourceUtils.getStringIdByName("qh_login_cache")), "");
        LoginCallBean baseBean = GsonUtils.fromJson(loginCache, LoginCallBean.class);
        Kalle.post(url)
                .param("cmd", "uppwd")
                .param("pwd", oldPwd)
                .param("npwd", newPwd)
                .param("uid", baseBean.getUid())
                .param("token", baseBean.getToken())
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            ServiceBaseBean baseBean = GsonUtils.fromJson(response.succeed(), ServiceBaseBean.class);
                            // Here the code field is compared as a number directly, whereas the
                            // registration response parses a string code.
                            if (baseBean.getCode() == 1) {
                                if (mvpUpdataPwdView != null)
                                    mvpUpdataPwdView.updataPwdSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                ToastUtils.showToast(activity, baseBean.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(activity, response.failed());
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        ToastUtils.showToast(activity, e.toString());
                    }
                });
    }

    @Override
    public void detachView() {
        // Responses that arrive after this can still show toasts, but the success result is
        // dropped.
        mvpUpdataPwdView = null;
    }
}
