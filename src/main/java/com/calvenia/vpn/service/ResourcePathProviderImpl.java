/*
 * Returns every requested resource path unchanged, so callers get exactly the string they passed.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IResourcePathProvider;

public class ResourcePathProviderImpl implements IResourcePathProvider {
    public static ResourcePathProviderImpl instance;

    @Override
    public String getResourcePath(String path) {
        return path;
    }
}
