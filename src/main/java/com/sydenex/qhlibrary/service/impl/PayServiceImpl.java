/*
 * Holds the attached PayView between attachView and detachView and has no payment logic of its
 * own. detachView clears the reference.
 */
package com.sydenex.qhlibrary.service.impl;

import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.view.PayView;

/**
 * 支付（支付在网页内完成）
 */

public class PayServiceImpl implements BaseService<PayView> {

    private PayView mvpPayView;

    @Override
    public void attachView(PayView mvpPayView) {
        this.mvpPayView = mvpPayView;
    }

    @Override
    public void detachView() {
        mvpPayView = null;
    }
}
