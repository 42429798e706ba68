/*
 * Contract for changing the password from old and new strings. The results reach the attached
 * UpdataPwdView.
 */
package com.sydenex.qhlibrary.service;

import com.sydenex.qhlibrary.base.BaseActivity;
import com.sydenex.qhlibrary.base.BaseService;
import com.sydenex.qhlibrary.view.UpdataPwdView;

public interface UpdataPwdService extends BaseService<UpdataPwdView> {
    void updataPwd(String oldPwd, String newPwd, BaseActivity activity);
}
