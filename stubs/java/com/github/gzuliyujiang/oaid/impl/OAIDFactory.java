package com.github.gzuliyujiang.oaid.impl;

import android.content.Context;

import com.github.gzuliyujiang.oaid.IOAID;

/**
 * Stand-in for the Android_CN_OAID library (com.github.gzuliyujiang.oaid): no vendor OAID service
 * is available here, so every lookup reports the device as unsupported through onOAIDGetError.
 */
public final class OAIDFactory {
    private OAIDFactory() {
    }

    public static IOAID create(Context context) {
        return getter -> getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}
