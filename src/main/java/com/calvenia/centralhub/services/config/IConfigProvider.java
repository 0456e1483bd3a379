package com.calvenia.centralhub.services.config;

import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;

/**
 * Source of the remote config URL, the packaged config and the local config.
 */
public interface IConfigProvider {
    String getConfigUrl();

    PackageConfigBean getPackageConfig();

    LocalConfigBean getLocalConfig();
}
