/*
 * Callback contract a view implements for a success response string or a failure status code and
 * text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface LoginView extends BaseView {


    void loginSuccess(String response);
    
    void loginFailed(Integer statusCode, String responseString);

}
