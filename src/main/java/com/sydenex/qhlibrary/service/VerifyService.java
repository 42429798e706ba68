/*
 * Contract for identity verification. verify takes a filled VerifyBean and the activity, and the
 * results go to the attached VerifyView.
 */
package com.sydenex.qhlibrary.service;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.bean.VerifyBean;
import com.sydenex.qhlibrary.view.VerifyView;

public interface VerifyService extends BaseService<VerifyView> {
    void verify(VerifyBean verifyBean, BaseActivity activity);
}
