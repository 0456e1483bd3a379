/*
 * Supplies the app's local and package-rule configuration by reading the encrypted assets app/c
 * and app/p, decrypting them with Secure and parsing the UTF-8 JSON with Gson. Each getter parses
 * on its first call and keeps the bean in a field, so later calls return that same object without
 * reading the asset again. A missing asset or a decryption failure reaches the caller as a
 * RuntimeException.
 */
package com.calvenia.vpn.service;

import androidx.core.content.ContextCompat;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;
import com.calvenia.core.Secure;
import com.calvenia.uikit.util.FileIOUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;

public class ConfigProviderImpl implements IConfigProvider {
    private static final String ASSET_CONFIG_EXT = "c";
    private static final String ASSET_PREFIX = "app";
    private static final String ASSET_RULE_PACKAGE_EXT = "p";
    /**
     * The backend origin that the bundled local config (asset app/c) names: the backend on this
     * machine at its default port.
     */
    private static final String BUNDLED_BACKEND = "http://127.0.0.1:8980";
    /**
     * Setting (system property) that points the bundled config at another backend origin, e.g. a
     * backend started on a free port; unset, the bundled origin stays.
     */
    public static final String BACKEND_PROPERTY = "odyssey.backend";
    public static ConfigProviderImpl instance;
    public LocalConfigBean localConfig;
    public PackageConfigBean packageConfig;

    @Override
    public String getAlbumFolderName() {
        return ContextCompat.getString(Utils.getApp(), R.string.app_name);
    }

    @Override
    public LocalConfigBean getLocalConfig() {
        // The backend property below is read only during this first load; setting it after the
        // bean is cached changes nothing.
        if (this.localConfig == null) {
            byte[] readAssetBytes = FileIOUtils.readAssetBytes(ASSET_PREFIX + "/" + ASSET_CONFIG_EXT);
            if (readAssetBytes == null) {
                // This exception carries no message, unlike the wrapped CryptoException below.
                throw new RuntimeException();
            }
            try {
                byte[] decryptBytes = Secure.decryptBytes(readAssetBytes);
                Gson gson = new Gson();
                String json = new String(decryptBytes, StandardCharsets.UTF_8);
                String backend = System.getProperty(BACKEND_PROPERTY);
                if (backend != null) {
                    // A plain text replace of every occurrence, so the origin also changes inside
                    // longer URLs that start with it, and the property value goes in exactly as
                    // given, including any trailing slash.
                    json = json.replace(BUNDLED_BACKEND, backend);
                }
                this.localConfig = gson.fromJson(json, new TypeToken<LocalConfigBean>() {
                });
            } catch (Secure.CryptoException e) {
                throw new RuntimeException(e);
            }
        }
        return this.localConfig;
    }

    @Override
    public PackageConfigBean getPackageConfig() {
        // Same lazy load as getLocalConfig, but with no backend rewrite.
        if (this.packageConfig == null) {
            byte[] readAssetBytes = FileIOUtils.readAssetBytes(ASSET_PREFIX + "/" + ASSET_RULE_PACKAGE_EXT);
            if (readAssetBytes == null) {
                throw new RuntimeException();
            }
            try {
                byte[] decryptBytes = Secure.decryptBytes(readAssetBytes);
                Gson gson = new Gson();
                this.packageConfig = gson.fromJson(new String(decryptBytes, StandardCharsets.UTF_8), new TypeToken<PackageConfigBean>() {
                });
            } catch (Secure.CryptoException e) {
                throw new RuntimeException(e);
            }
        }
        return this.packageConfig;
    }
}
