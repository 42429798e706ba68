/*
 * Callback contract a view implements for a success response string or a failure status code and
 * text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface RegisterView extends BaseView {
    void registerSuccess(String response);

    void registerFailed(Integer statusCode, String responseString);
}
