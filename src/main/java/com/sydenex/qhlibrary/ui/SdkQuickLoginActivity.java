/*
 * Offers a one-tap login built from the login result cached in SPUtils, and reports the result
 * through Delegate.listener. initData parses the cache into a LoginCallXhBean. With showxh 1 it
 * lays out one tile per xhdata entry, plus an add tile while there are at most three entries. With
 * showxh 2 it shows the quick-login button instead. Choosing a tile, or creating a new entry on
 * the server through addXhToCache, builds a LoginCallBean with that entry's uid, stores the main
 * uid and token, and reports success. The quick-login button goes through QuickLoginServiceImpl,
 * whose result comes back in loginSuccess or loginFailed; the other buttons open SdkLoginActivity
 * or SdkUpdataPwdActivity.
 */
package com.sydenex.qhlibrary.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydenex.qhlibrary.R;
import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.bean.LoginCallBean;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.bean.XhRegisterBean;
import com.sydenex.qhlibrary.call.Delegate;
import com.sydenex.qhlibrary.config.HttpUrlConstants;
import com.sydenex.qhlibrary.service.impl.QuickLoginServiceImpl;
import com.sydenex.qhlibrary.utils.GsonUtils;
import com.sydenex.qhlibrary.utils.ResourceUtils;
import com.sydenex.qhlibrary.utils.SPUtils;
import com.sydenex.qhlibrary.utils.StringUtils;
import com.sydenex.qhlibrary.utils.ToastUtils;
import com.sydenex.qhlibrary.view.LoginView;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;

public class SdkQuickLoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private LinearLayout llXhLayout;

    //登录
    private TextView tvUserName;
    private TextView tvLogin;
    private TextView tvOtherLogin;
    private TextView tvChangePassword;

    /**
     * Raw cached JSON; initData parses it as LoginCallXhBean, loginSuccess parses it as
     * LoginCallBean, and it is passed unparsed to quickLogin.
     */
    private String loginCache;
    /**
     * Taken from the "qh_gid" extra and passed on to SdkLoginActivity and to the add request in
     * addXhToCache.
     */
    private String gid;

    private QuickLoginServiceImpl quickLoginServiceImpl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutIdByName("activity_sdkquick_login"));
        initView();
        initData();
    }

    private void initView() {
        gid = getIntent().getStringExtra("qh_gid");
        tvUserName = findViewById(ResourceUtils.getIdByName("tvQuickUserName"));
        tvLogin = findViewById(ResourceUtils.getIdByName("tvQuickLogin"));
        tvOtherLogin = findViewById(ResourceUtils.getIdByName("tvQuickOtherLogin"));
        tvChangePassword = findViewById(ResourceUtils.getIdByName("tvQuickChangePassword"));
        llXhLayout = findViewById(ResourceUtils.getIdByName("llXhLayout"));
        tvLogin.setOnClickListener(this);
        tvOtherLogin.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
    }


    private void initData() {
        quickLoginServiceImpl = new QuickLoginServiceImpl();
        quickLoginServiceImpl.attachView(this);
        //读取缓存
        loginCache = SPUtils.getInstance().getString(getResources().getString(ResourceUtils.getStringIdByName("qh_login_cache")), "");
        // With no cache there is nothing to offer, so the listener gets code 600 and the activity
        // closes.
        if (StringUtils.isEmpty(loginCache)) {
            Delegate.listener.onFailure(600, "缓存为空");
            finish();
        } else {
            final LoginCallXhBean callBean = GsonUtils.fromJson(loginCache, LoginCallXhBean.class);
            // Values other than 1 and 2 leave the layout as inflated.
            if (callBean.getShowxh() == 1) {
                tvLogin.setVisibility(View.GONE);
                tvUserName.setText(callBean.getUname());
                // The weight sum counts the tiles in the row. For example, two entries give 3 (two
                // tiles plus the add tile), while four or more entries give 4 with no add tile.
                if (callBean.getXhdata().size() <= 3)
                    llXhLayout.setWeightSum(callBean.getXhdata().size() + 1);
                else
                    llXhLayout.setWeightSum(4);
                for (int i = 0; i < callBean.getXhdata().size(); i++) {

                    // Final so each tile's click listener keeps its own entry rather than the
                    // loop's last one.
                    final LoginCallXhBean.XhdataBean xhdataBean = callBean.getXhdata().get(i);

                    // Inflated without a parent, so the layout params are set by hand below before
                    // adding it.
                    View xhView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutIdByName("sdk_xhlist_horizontal_item"), null);
                    TextView tvName = xhView.findViewById(R.id.tvXhListName);

                    LinearLayout llItemRoot = xhView.findViewById(R.id.llXhItemRoot);
                    llItemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginCallBean loginCallBean = new LoginCallBean();
                            loginCallBean.setToken(callBean.getToken());
                            loginCallBean.setMsg(callBean.getMsg());
                            loginCallBean.setCode(callBean.getCode());
                            loginCallBean.setQhage(callBean.getQhage());
                            loginCallBean.setUname(callBean.getUname());
                            //这里小号的id称为了主uid
                            loginCallBean.setUid(xhdataBean.getUid());
                            //判断游戏的id是否为空或者为空字符串
                            if (xhdataBean.getId() == null || xhdataBean.getId().length() == 0) {
                                loginCallBean.setGameuid("-1");
                            } else {
                                loginCallBean.setGameuid(xhdataBean.getId());
                            }
                            // xid carries the main account uid, so the listener receives both the
                            // chosen entry's uid and the main one.
                            loginCallBean.setXid(callBean.getUid());
                            //然后将主uid和token设置到shareference
                            SPUtils.getInstance().put("qh_uid", callBean.getUid());
                            SPUtils.getInstance().put("qh_token", loginCallBean.getToken());
                            //再返回父界面然后登陆
                            Delegate.listener.onSuccess(GsonUtils.toJson(loginCallBean));
                            finish();
                        }
                    });

                    // Zero width with weight 1 splits the row width equally among the tiles.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1.0f;
                    xhView.setLayoutParams(params);
                    tvName.setText(callBean.getXhdata().get(i).getTag());
                    llXhLayout.addView(xhView);
                }
                // Uses the same at-most-three rule as the weight sum, so the add tile fills the
                // spare weight slot.
                if (callBean.getXhdata().size() <= 3) {
                    View xhView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutIdByName("sdk_xhlist_horizontal_item"), null);
                    TextView tvName = xhView.findViewById(R.id.tvXhListName);
                    ImageView imageView = xhView.findViewById(R.id.ivXhListLogo);
                    imageView.setImageResource(ResourceUtils.getMipmapIdByName("qh_xh_add"));
                    LinearLayout llItemRoot = xhView.findViewById(R.id.llXhItemRoot);
                    llItemRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final EditText editText = new EditText(SdkQuickLoginActivity.this);
                            editText.setHint("最多3个小号且不支持修改");
                            AlertDialog.Builder inputDialog =
                                    new AlertDialog.Builder(SdkQuickLoginActivity.this);
                            inputDialog.setTitle("请输入小号名称");
                            inputDialog.setView(editText);
                            inputDialog.setNegativeButton("创建",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String userNumber = editText.getText().toString().trim();

                                            // The name is trimmed first, so whitespace-only input
                                            // counts as empty. The dialog is dismissed whether or
                                            // not a request is sent.
                                            if (userNumber.length() == 0) {
                                                ToastUtils.showToast(SdkQuickLoginActivity.this, "小号名称不能为空");
                                            } else {
                                                addXhToCache(userNumber, callBean);
                                            }

                                            dialog.dismiss();
                                        }
                                    });
                            inputDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            inputDialog.show();
                        }
                    });

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1.0f;
                    xhView.setLayoutParams(params);
                    tvName.setText("新增小号");
                    llXhLayout.addView(xhView);
                }
            } else if (callBean.getShowxh() == 2) {

                tvLogin.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.VISIBLE);
                tvUserName.setText(callBean.getUname());

            }
        }

    }

    private void addXhToCache(final String userNumber, final LoginCallXhBean callBean) {

        // Sends the main uid, token, gid and the typed tag. On success the server's list replaces
        // the cached one, and its last entry is logged in at once.
        Kalle.post(HttpUrlConstants.getAddXhUrl())
                .param("uid", callBean.getUid())
                .param("token", callBean.getToken())
                .param("gid", gid)
                .param("xhtag", userNumber)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            XhRegisterBean baseBean = GsonUtils.fromJson(response.succeed(), XhRegisterBean.class);
                            // The code arrives as a string; a value that is not numeric makes
                            // Integer.parseInt throw.
                            if (Integer.parseInt(baseBean.getCode()) == 1) {
                                // The last entry of the returned list is taken as the new one; for
                                // example, a list of three gives index 2.
                                int i = baseBean.getXhdata().size() - 1;
                                LoginCallBean loginCallBean = new LoginCallBean();
                                callBean.setXhdata(baseBean.getXhdata());
                                // Writing the updated bean back under the cache key means the next
                                // quick login shows the new entry.
                                SPUtils.getInstance().put(getString(ResourceUtils.getStringIdByName("qh_login_cache")), GsonUtils.toJson(callBean));
                                loginCallBean.setToken(callBean.getToken());
                                loginCallBean.setMsg(callBean.getMsg());
                                loginCallBean.setCode(callBean.getCode());
                                loginCallBean.setQhage(callBean.getQhage());
                                loginCallBean.setUname(callBean.getUname());
                                //这里小号的id称为了主uid
                                loginCallBean.setUid(callBean.getXhdata().get(i).getUid());
                                //判断游戏的id是否为空或者为空字符串
                                if (callBean.getXhdata().get(i).getId() == null || callBean.getXhdata().get(i).getId().length() == 0) {
                                    loginCallBean.setGameuid("-1");
                                } else {
                                    loginCallBean.setGameuid(callBean.getXhdata().get(i).getId());
                                }
                                loginCallBean.setXid(callBean.getUid());
                                //然后将主uid和token设置到shareference
                                SPUtils.getInstance().put("qh_uid", callBean.getUid());
                                SPUtils.getInstance().put("qh_token", loginCallBean.getToken());
                                //再返回父界面然后登陆
                                Delegate.listener.onSuccess(GsonUtils.toJson(loginCallBean));
                                finish();
                            } else {
                                ToastUtils.showToast(SdkQuickLoginActivity.this, baseBean.getMsg());
                            }
                        } else {
                            // The HTTP request itself failed, so no result is delivered and the
                            // activity stays open.
                            ToastUtils.showToast(SdkQuickLoginActivity.this, "请求失败 : " + response.failed());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        ToastUtils.showToast(SdkQuickLoginActivity.this, e.toString());
                    }
                });
    }

    @Override
    public void loginSuccess(String data) {
        // The uid and token stored here come from the cache, not from data; data itself is
        // forwarded to the listener unchanged.
        LoginCallBean loginCallBean = GsonUtils.fromJson(loginCache, LoginCallBean.class);
        SPUtils.getInstance().put("qh_uid", loginCallBean.getUid());
        SPUtils.getInstance().put("qh_token", loginCallBean.getToken());
        Delegate.listener.onSuccess(data);
        finish();
    }

    @Override
    public void loginFailed(Integer code, String data) {

        // code is unboxed for the comparison, so a null code would throw. 60001, the cancel code,
        // is reported and ends the flow; any other failure goes to the full login screen instead
        // of the listener.
        if (code == 60001) {
            Delegate.listener.onFailure(code, data);
            finish();
        } else {
            startActivity(new Intent(this, SdkLoginActivity.class).putExtra("qh_gid", gid));
            finish();
        }
    }

    @Override
    public void showAppInfo(String msg, String data) {
        ToastUtils.showToast(SdkQuickLoginActivity.this, msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        quickLoginServiceImpl.detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back reports cancellation through loginFailed with 60001, which already finishes;
            // the extra finish does no further work.
            loginFailed(60001, "登录取消");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        // Click ids are resolved by name at each click, matching the names used for the lookups in
        // initView.
        int id = v.getId();
        if (id == ResourceUtils.getIdByName("tvQuickLogin")) {
            quickLoginServiceImpl.quickLogin(loginCache, this);

        } else if (id == ResourceUtils.getIdByName("tvQuickOtherLogin")) {
            Intent intent = new Intent(SdkQuickLoginActivity.this, SdkLoginActivity.class);
            intent.putExtra("qh_gid", gid);
            startActivity(intent);
            finish();
        } else if (id == ResourceUtils.getIdByName("tvQuickChangePassword")) {
            // Unlike the other two branches, this one leaves the quick-login screen open
            // underneath.
            startActivity(SdkUpdataPwdActivity.class);
        }
    }
}
