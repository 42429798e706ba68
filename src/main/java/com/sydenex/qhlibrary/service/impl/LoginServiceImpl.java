/*
 * Logs a user in with account or phone credentials in two chained asynchronous requests. login
 * first fetches a remote page to learn the client IP, and doLogin then posts the credentials with
 * that IP and the install channel. On a code of 1, doLogin caches the reply and tells the attached
 * view. The activity and LoginBean given to login are kept in fields because the callbacks run
 * later and read them from there. saveLoginCache is static and is also called by the register
 * screen, and attachView must come before login for the view to hear of success.
 */
package com.sydenex.qhlibrary.service.impl;

import android.content.Context;

import com.leon.channel.helper.ChannelReaderUtil;
import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.bean.LoginBean;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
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

/**
 * 账号/手机号登录
 */

public class LoginServiceImpl implements BaseService<LoginView> {

    /**
     * Set by attachView and cleared by detachView. The success path checks it for null, so a view
     * detached mid-request misses the result, but the cache is still written.
     */
    private LoginView mvpLoginView;
    /**
     * Used for the toasts and the cache write in the callbacks. Each login call replaces it, so
     * overlapping logins report through the latest activity.
     */
    private BaseActivity activity;
    /**
     * Credentials of the latest login call, read only when the second request is built after the
     * IP lookup answers.
     */
    private LoginBean loginBean;

    @Override
    public void attachView(LoginView mvpLoginView) {
        this.mvpLoginView = mvpLoginView;
    }

    public void login(LoginBean bean, BaseActivity activity) {
        this.activity = activity;
        this.loginBean = bean;
        loginMethod(HttpUrlConstants.getLoginUrl());
    }

    /**
     * Every outcome of the IP lookup ends in exactly one doLogin call, so the login goes ahead
     * even when no address is found, with "-1" sent in its place.
     */
    private void loginMethod(final String url) {
        Kalle.get("https://pv.sohu.com/cityjson?ie=utf-8")
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String succeed = response.succeed();
                            int start = succeed.indexOf("{");
                            int end = succeed.indexOf("}");
                            String jsonSubString = (start >= 0 && end > start) ? succeed.substring(start, end + 1) : null;
                            if (jsonSubString != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonSubString);
                                    // optString returns an empty string when cip is absent, so the
                                    // login then goes out with an empty ip rather than -1.
                                    String ip = jsonObject.optString("cip");
                                    doLogin(url, ip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    doLogin(url, "-1");
                                }
                            } else {
                                doLogin(url, "-1");
                            }
                        } else {
                            doLogin(url, "-1");
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        doLogin(url, "-1");
                    }
                });
    }

    private void doLogin(String url, String ip) {
        String channel;
        // When the channel reader gives nothing (as judged by StringUtils.isEmpty), -1 is sent
        // instead.
        if (StringUtils.isEmpty(ChannelReaderUtil.getChannel(EnContext.get()))) {
            channel = "-1";
        } else {
            channel = ChannelReaderUtil.getChannel(EnContext.get());
        }
        // Posts cmd=login to the shared account address, sending the bean's login tag as text in
        // type.
        Kalle.post(url)
                .param("cmd", "login")
                .param("user", loginBean.getUser())
                .param("pwd", loginBean.getPassword())
                .param("gid", loginBean.getGid())
                .param("type", String.valueOf(loginBean.getLoginTag()))
                .param("ip", ip)
                .param("channel", channel)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            LoginCallBean baseBean = GsonUtils.fromJson(response.succeed(), LoginCallBean.class);
                            // Success is a code of 1 sent as a string. The reply is cached before
                            // the view is told, and the view receives the reply re-serialised from
                            // the bean, not the raw body.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                saveLoginCache(activity, baseBean);
                                if (mvpLoginView != null)
                                    mvpLoginView.loginSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                // Server refusals, HTTP failures and network errors only show a
                                // toast here; loginFailed is never called.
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

    /**
     * 保存登录缓存（显示小号时带上默认账号）
     */
    public static void saveLoginCache(Context context, LoginCallBean baseBean) {
        // The preference key is itself read from the string resource named qh_login_cache.
        String key = context.getString(ResourceUtils.getStringIdByName("qh_login_cache"));
        // When showxh is 1, the reply is rewritten as a LoginCallXhBean with a one-entry
        // sub-account list: id 1, the main uid, tagged as the default account. In that case the
        // cache holds at least that account; otherwise the reply bean is stored unchanged.
        if (baseBean.getShowxh() == 1) {
            LoginCallXhBean.XhdataBean xhdataBean = new LoginCallXhBean.XhdataBean();
            xhdataBean.setUid(baseBean.getUid());
            xhdataBean.setId("1");
            xhdataBean.setTag("默认账号");

            List<LoginCallXhBean.XhdataBean> xHdataBeans = new ArrayList<>();
            xHdataBeans.add(xhdataBean);

            LoginCallXhBean accountXHBean = new LoginCallXhBean();
            accountXHBean.setCode(baseBean.getCode());
            accountXHBean.setMsg(baseBean.getMsg());
            accountXHBean.setQhage(baseBean.getQhage());
            accountXHBean.setShowxh(baseBean.getShowxh());
            accountXHBean.setToken(baseBean.getToken());
            accountXHBean.setUname(baseBean.getUname());
            accountXHBean.setUid(baseBean.getUid());
            accountXHBean.setXhdata(xHdataBeans);

            SPUtils.getInstance().put(key, GsonUtils.toJson(accountXHBean));
        } else {
            SPUtils.getInstance().put(key, GsonUtils.toJson(baseBean));
        }
    }

    @Override
    public void detachView() {
        mvpLoginView = null;
    }
}
