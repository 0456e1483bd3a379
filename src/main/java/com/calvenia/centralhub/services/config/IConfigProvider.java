package com.calvenia.centralhub.services.config;

import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;

/**
 * Source of the album folder name, the packaged config and the local config.
 */
public interface IConfigProvider {
    String getAlbumFolderName();

    PackageConfigBean getPackageConfig();

    LocalConfigBean getLocalConfig();
}
