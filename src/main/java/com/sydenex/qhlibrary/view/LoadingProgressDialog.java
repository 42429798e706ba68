/*
 * Dialog whose only content is a ProgressBar made in code, so it needs no layout resource.
 */
package com.sydenex.qhlibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
