/*
 * Callback contract a view implements for a success response string or a failure status code and
 * text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface SmsRegisterView extends BaseView {
    void smsRegisterSuccess(String response);

    void smsRegisterFailed(Integer statusCode, String responseString);
}
