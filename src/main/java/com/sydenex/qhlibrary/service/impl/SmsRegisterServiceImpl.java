/*
 * Registers an account by phone number and SMS code through two chained asynchronous requests.
 * smsRegister stores the form values and the calling activity in fields, then registerMethod looks
 * up the client's public IP. doRegister posts the registration with that IP, or -1 when the lookup
 * fails, plus the app's channel. On a success code the returned login data is cached in shared
 * preferences under the qh_login_cache key, which the password-change service later reads, and the
 * attached view is told. Other outcomes only show a toast, and attachView must run before
 * smsRegister for the view to hear of success.
 */
package com.sydenex.qhlibrary.service.impl;

import com.leon.channel.helper.ChannelReaderUtil;
import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.bean.SmsRegisterBean;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.service.SmsRegisterService;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.SmsRegisterView;
import com.sydenex.qhlibrary.view.floating_view.EnContext;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 */

public class SmsRegisterServiceImpl implements SmsRegisterService {

    /**
     * Set by attachView and cleared by detachView; the success path checks it for null, so a
     * response arriving after detach still writes the cache but notifies no one.
     */
    private SmsRegisterView mvpRegisterView;
    /**
     * The callbacks use this to show toasts and to resolve the cache key string, so it is needed
     * until the request finishes.
     */
    private BaseActivity activity;
    /**
     * Per-call values read later inside doRegister, not at call time; a second smsRegister before
     * the first IP lookup returns makes the first registration go out with the newer values.
     */
    private String code;
    private String pwd;
    private String tel;
    private String gid;

    @Override
    public void attachView(SmsRegisterView mvpRegisterView) {
        this.mvpRegisterView = mvpRegisterView;
    }

    @Override
    public void smsRegister(SmsRegisterBean smsRegisterBean, BaseActivity activity) {
        this.activity = activity;
        code = smsRegisterBean.getCode();
        pwd = smsRegisterBean.getPwd();
        tel = smsRegisterBean.getTel();
        gid = smsRegisterBean.getGid();
        String url = HttpUrlConstants.getRegisterUrl();
        registerMethod(url, code, pwd, tel, gid);
    }

    /**
     * First step of the chain: the success branch and the exception callback both end in a
     * doRegister call, so a failed IP lookup never blocks registration and only replaces the IP
     * with -1.
     */
    private void registerMethod(final String url, String code, String pwd, String tel, String gid) {
        Kalle.get("https://pv.sohu.com/cityjson?ie=utf-8")
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String succeed = response.succeed();
                            // The reply is text wrapping a JSON object, so the first "{" to the
                            // first "}" is cut out; for abc{"cip":"v"}; start is 3, end is 13, and
                            // the substring is {"cip":"v"}. A nested object would be cut at its
                            // first closing brace.
                            int start = succeed.indexOf("{");
                            int end = succeed.indexOf("}");
                            String jsonSubString = (start >= 0 && end > start) ? succeed.substring(start, end + 1) : null;
                            if (jsonSubString != null) {

                                try {

                                    JSONObject jsonObject = new JSONObject(jsonSubString);
                                    // A reply without a cip key yields an empty IP here rather
                                    // than the -1 fallback used by the other branches.
                                    String ip = jsonObject.optString("cip");
                                    doRegister(url, ip);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    doRegister(url, "-1");
                                }

                            } else {
                                doRegister(url, "-1");
                            }
                        } else {

                            doRegister(url, "-1");
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        doRegister(url, "-1");
                    }
                });
    }

    /**
     * Second step: pwd, tel, gid and the SMS code come from the fields set by smsRegister, and
     * they are sent as form parameters with the IP and channel.
     */
    private void doRegister(String url, String ip) {
        String channel;
        // The channel read from the app package replaces an empty value with -1, so the server
        // always gets a non-empty channel parameter.
        if (StringUtils.isEmpty(ChannelReaderUtil.getChannel(EnContext.get()))) {
            channel = "-1";
        } else {
            channel = ChannelReaderUtil.getChannel(EnContext.get());
        }
        Kalle.post("https://m.portal.example/unionapp/api/cmd/phonereg.html")
                .param("pwd", pwd)
                .param("tel", tel)
                .param("gid", gid)
                .param("vcode", code)
                .param("ip", ip)
                .param("channel", channel)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            LoginCallBean baseBean = GsonUtils.fromJson(response.succeed(), LoginCallBean.class);
                            // The result code arrives as a string and is parsed; only 1 counts as
                            // success, and any other value shows the server's message as a toast.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                // With showxh equal to 1 the login is rewrapped as a
                                // LoginCallXhBean holding one sub-account with id "1" and the
                                // default-account tag, and that wrapped form is what gets cached.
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

                                    // The cache key is a string resource looked up by name, so
                                    // this and the password-change service share one preferences
                                    // entry.
                                    SPUtils.getInstance().put(activity.getString(ResourceUtils.getStringIdByName("qh_login_cache")), GsonUtils.toJson(accountXHBean));
                                } else {
                                    SPUtils.getInstance().put(activity.getString(ResourceUtils.getStringIdByName("qh_login_cache")), GsonUtils.toJson(baseBean));
                                }

                                // The view receives the unwrapped server bean as JSON, even when
                                // the cache holds the wrapped form.
                                if (mvpRegisterView != null)
                                    mvpRegisterView.smsRegisterSuccess(GsonUtils.toJson(baseBean));
                            } else {
                                ToastUtils.showToast(activity, baseBean.getMsg());
                            }
                        } else {
                            // An unsuccessful HTTP response shows the failure text as a toast, and
                            // the view is not told.
                            ToastUtils.showToast(activity, response.failed());
                        }
                    }

                    /**
                     * Occurred on request error.
                     */
                    @Override
                    public void onException(Exception e) {
                        // Request exceptions are shown only as a toast, so the view gets no
                        // failure callback on this path.
                        ToastUtils.showToast(activity, e.toString());
                    }
                });
    }

    @Override
    public void detachView() {
        // After this, late responses can still cache a login and show toasts through the stored
        // activity.
        mvpRegisterView = null;
    }
}
