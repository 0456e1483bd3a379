/*
 * Holds server-supplied settings: API server and endpoint lists, optional version info, policy and
 * website links, an apiV2 flag and a nested config with a single string. isValidFromGson decides
 * whether the parsed bean is usable. It checks the two lists and delegates to VersionBean only
 * when version is present; the links and flags are never checked.
 */
package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.core.IGsonValidator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@Keep
public class DataBean implements IGsonValidator {
    @Nullable
    private List<String> apiServers2;
    @Nullable
    private VersionBean version;
    @Nullable
    private String userAgreement;
    @Nullable
    private String privacyPolicy;
    @Nullable
    private String officialWebsite;
    @Nullable
    private List<String> endpoints2;
    private boolean apiV2;
    @Nullable
    private SalesiqConfig salesiq;

    @Nullable
    public List<String> getApiServers2() {
        return apiServers2;
    }

    @Nullable
    public List<String> getEndpoints2() {
        return endpoints2;
    }

    @Nullable
    public String getOfficialWebsite() {
        return officialWebsite;
    }

    @Nullable
    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    @Nullable
    public SalesiqConfig getSalesiq() {
        return salesiq;
    }

    @Nullable
    public String getUserAgreement() {
        return userAgreement;
    }

    @Nullable
    public VersionBean getVersion() {
        return version;
    }

    public boolean isApiV2() {
        return apiV2;
    }

    public boolean isValidFromGson() {
        // A null or empty server list fails at once.
        if (apiServers2 == null || apiServers2.isEmpty()) {
            return false;
        }
        try {
            // Every server must be a bare origin whose getPath is "" or "/". For example, a URL
            // with path /api fails, while one with no path or just a slash passes.
            for (String apiServer : apiServers2) {
                String path = new URL(apiServer).getPath();
                if (!path.isEmpty() && !path.equals("/")) {
                    return false;
                }
            }
        } catch (MalformedURLException e) {
            return false;
        }
        // endpoints2 must be non-empty, but its entries are not inspected.
        if (endpoints2 == null || endpoints2.isEmpty()) {
            return false;
        }
        // A missing version is accepted; a present one must pass its own validation.
        if (version != null && !version.isValidFromGson()) {
            return false;
        }
        return true;
    }

    public void setApiServers2(@Nullable List<String> apiServers2) {
        this.apiServers2 = apiServers2;
    }

    public void setApiV2(boolean apiV2) {
        this.apiV2 = apiV2;
    }

    public void setEndpoints2(@Nullable List<String> endpoints2) {
        this.endpoints2 = endpoints2;
    }

    public void setOfficialWebsite(@Nullable String officialWebsite) {
        this.officialWebsite = officialWebsite;
    }

    public void setPrivacyPolicy(@Nullable String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setSalesiq(@Nullable SalesiqConfig salesiq) {
        this.salesiq = salesiq;
    }

    public void setUserAgreement(@Nullable String userAgreement) {
        this.userAgreement = userAgreement;
    }

    public void setVersion(@Nullable VersionBean version) {
        this.version = version;
    }

    @NonNull
    @Override
    public String toString() {
        return "DataBean{" +
                "apiServers2='" + apiServers2 + '\'' +
                ", version=" + version +
                ", userAgreement='" + userAgreement + '\'' +
                ", privacyPolicy='" + privacyPolicy + '\'' +
                ", officialWebsite='" + officialWebsite + '\'' +
                ", endpoints2='" + endpoints2 + '\'' +
                ", apiV2=" + apiV2 +
                ", salesiq=" + salesiq +
                '}';
    }

    @Keep
    public static class SalesiqConfig {
        @Nullable
        private String wc;

        @Nullable
        public String getWc() {
            return wc;
        }

        public void setWc(@Nullable String wc) {
            this.wc = wc;
        }

        @NonNull
        @Override
        public String toString() {
            return "SalesiqConfig{" +
                    "wc='" + wc + '\'' +
                    '}';
        }
    }
}
