/*
 * Contract for phone registration. An implementation attaches a SmsRegisterView through
 * BaseService, then smsRegister takes the filled bean and the calling activity.
 */
package com.sydenex.qhlibrary.service;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.bean.SmsRegisterBean;
import com.sydenex.qhlibrary.view.SmsRegisterView;

public interface SmsRegisterService extends BaseService<SmsRegisterView> {
    void smsRegister(SmsRegisterBean smsRegisterBean, BaseActivity activity);
}
