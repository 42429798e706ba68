/*
 * Callback contract a view implements for a success response string or a failure status code and
 * text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface VerifyView extends BaseView{
    void verifyViewSuccess(String response);
    void verifyViewFailed(Integer statusCode, String responseString);
}
