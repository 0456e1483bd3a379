/*
 * Carries a signed-in user's token, device id and auto-guest-login flag so the migration provider
 * can serialize them with Gson into one JSON object whose keys are these field names.
 */
package com.calvenia.vpn.provider;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class MigrationData {
    @Nullable private String token;
    @Nullable private String guid;
    private boolean hasAutoGuestLoggedIn;

    /**
     * Gson uses this no-argument constructor when reading the JSON back, so fields missing from
     * the JSON stay null or false.
     */
    public MigrationData() {
    }

    @Nullable
    public String getGuid() {
        return this.guid;
    }

    @Nullable
    public String getToken() {
        return this.token;
    }

    public boolean isHasAutoGuestLoggedIn() {
        return this.hasAutoGuestLoggedIn;
    }

    public void setGuid(@Nullable String guid) {
        this.guid = guid;
    }

    public void setHasAutoGuestLoggedIn(boolean hasAutoGuestLoggedIn) {
        this.hasAutoGuestLoggedIn = hasAutoGuestLoggedIn;
    }

    public void setToken(@Nullable String token) {
        this.token = token;
    }

    public MigrationData(@Nullable String token, @Nullable String guid, boolean hasAutoGuestLoggedIn) {
        this.token = token;
        this.guid = guid;
        this.hasAutoGuestLoggedIn = hasAutoGuestLoggedIn;
    }
}
