/*
 * Counts repeated taps on a view and, once the count is reached, opens a hidden screen chosen by
 * mode. onClick passes each tap and this listener to the shared countClick helper.
 * getIntervalMillis and getCount are the timing and threshold this listener reports, and
 * onCountReached runs the action. Mode 0 opens the logcat screen through RouterImpl. Every other
 * mode opens a web dashboard page built from the Clash controller address and secret.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.util.CountClickListener;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.service.RouterImpl;
import com.github.kr328.clash.LogcatActivity;

public final class AboutCountClickListener implements CountClickListener {
    public final int mode;

    public AboutCountClickListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public final long getIntervalMillis() {
        // Every mode reports 300 ms, so the switch has no mode-specific value.
        switch (this.mode) {
            case 0:
                return 300L;
            default:
                return 300L;
        }
    }

    @Override
    public final int getCount() {
        // Every mode reports a threshold of 8 taps.
        switch (this.mode) {
            case 0:
                return 8;
            default:
                return 8;
        }
    }

    @Override
    public final void onClick(final View v) {
        androidx.activity.ClickAndStringHelpers.countClick(this, v);
    }

    @Override
    public final void onCountReached() {
        switch (this.mode) {
            case 0: {
                final RouterImpl router = RouterImpl.getInstance();
                // The intent is built on the application context, and the router launches it from
                // whichever activity is on top.
                final Intent intent = new Intent(Utils.getApp(), LogcatActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
            default: {
                final RouterImpl router = RouterImpl.getInstance();
                // controller address has the form host:port
                final String[] hostAndPort = ClashConfigManager.getInstance().controllerAddress.split(":");
                final String host = hostAndPort[0];
                final String port = hostAndPort[1];
                final String secret = ClashConfigManager.getInstance().secret;
                // Host, port and secret are appended as query parameters exactly as stored, with
                // no encoding.
                router.openUrl("https://metacubexd.pages.dev/#/setup?http=true&hostname=" + host
                        + "&port=" + port + "&secret=" + secret);
                break;
            }
        }
    }

}
