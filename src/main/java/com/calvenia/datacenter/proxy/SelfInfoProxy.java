/*
 * Holds the session token and the user InfoBean in a lazily created singleton, each under its own
 * data_center MMKV key. On the first getInstance call it moves the older combined SelfInfo entry
 * into those two keys and then loads them. setToken and setInfo store only real changes. setInfo
 * also posts a SelfInfoChangedEvent through the event dispatcher of the attached listener.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.beans.SelfInfo;
import com.calvenia.datacenter.repository.SelfRepositoryListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

public final class SelfInfoProxy extends BaseProxy {

    public static SelfInfoProxy instance;

    public String token;
    public InfoBean info;
    public SelfRepositoryListener listener;

    public SelfInfoProxy() {
    }

    public static SelfInfoProxy getInstance() {
        if (instance == null) {
            SelfInfoProxy proxy = new SelfInfoProxy();

            // migration
            String string = MMKV.mmkvWithID("data_center").decodeString("data_center_self_info");
            // The combined entry is split into the token key and the info key, each written only
            // when present; the finally block deletes the old key whether or not parsing
            // succeeded, so a bad entry is dropped rather than read again.
            if (string != null) {
                try {
                    SelfInfo old = new Gson().fromJson(string, new TypeToken<SelfInfo>() {
                    });
                    if (old.getToken() != null) {
                        // A migrated token overwrites any value already stored under
                        // data_center_token.
                        MMKV.mmkvWithID("data_center").encode("data_center_token", old.getToken());
                    }
                    if (old.getInfo() != null) {
                        MMKV.mmkvWithID("data_center").encode("data_center_self_user_info_1", new Gson().toJson(old.getInfo()));
                    }
                } catch (Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.SelfInfoProxy", "SelfInfoProxy migration parse SelfInfo failed", e);
                } finally {
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_self_info");
                }
            }

            // These keys are read after the migration, so values just moved out of the old entry
            // are picked up; a missing token stays null.
            proxy.token = MMKV.mmkvWithID("data_center").decodeString("data_center_token");
            string = MMKV.mmkvWithID("data_center").decodeString("data_center_self_user_info_1");
            InfoBean infoBean = null;
            if (string != null) {
                try {
                    infoBean = new Gson().fromJson(string, new TypeToken<InfoBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.SelfInfoProxy", "Parse InfoBean failed", e);
                    CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.SelfInfoProxy", "Local kv invalid, k: data_center_self_user_info_1, v: " + string);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_self_user_info_1");
                }
            }
            // A missing, unparsable or literal-null entry leaves info null.
            proxy.info = infoBean;

            instance = proxy;
        }
        return instance;
    }

    public final void setToken(String token) {
        // Equal tokens, including two nulls, return early and skip the write.
        if (Objects.equals(this.token, token)) return;
        this.token = token;
        MMKV.mmkvWithID("data_center").encode("data_center_token", this.token);
    }

    /**
     * A change is stored first. SelfInfoChangedEvent is sent only while listener is set, and
     * it carries null when info is cleared.
     */
    public final void setInfo(InfoBean info) {
        if (Objects.equals(this.info, info)) return;
        this.info = info;
        // Cleared info is stored as the JSON text null, which getInstance later reads back as a
        // null InfoBean without logging an error.
        MMKV.mmkvWithID("data_center").encode("data_center_self_user_info_1", new Gson().toJson(this.info));

        // The field is copied to a local, so the null check and the dispatch use one reference.
        SelfRepositoryListener listener = this.listener;
        if (listener != null) {
            EventDispatcher eventDispatcher = listener.eventDispatcher;
            // The debug line is logged under the SelfRepository tag, not this class's tag.
            CentralHub.getInstance(ILogger.class).debug("com.calvenia.datacenter.repository.SelfRepository", "onSelfInfoChanged: " + info);
            eventDispatcher.getEventBus().post(new SelfInfoChangedEvent(info));
        }
    }

    public interface Listener {
    }

}
