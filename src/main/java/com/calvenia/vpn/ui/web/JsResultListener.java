package com.calvenia.vpn.ui.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Button of a page's alert or confirm box: kind 1 cancels, 0 and 2 confirm.
 */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            result.cancel();
        } else {
            result.confirm();
        }
    }
}
