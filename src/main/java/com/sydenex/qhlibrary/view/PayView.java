/*
 * Callback contract a view implements for a success response string or a failure text.
 */
package com.sydenex.qhlibrary.view;

import com.sydenex.qhlibrary.base.BaseView;

public interface PayView extends BaseView {

    void paySuccess(String response);

    void payFailed(String responseString);
}
