package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;

/**
 * The packaged config (asset app/p): the channel this build reports to the backend and the crash
 * reporter.
 */
@Keep
public class PackageConfigBean {
    private String channelCode;

    public String getChannelCode() {
        return channelCode;
    }
}
