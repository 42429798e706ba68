/*
 * Callback contract a view implements for a success response string or a failure status code and
 * text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface UpdataPwdView extends BaseView {
    void updataPwdSuccess(String response);

    void updataPwdFailed(Integer statusCode, String responseString);
}
