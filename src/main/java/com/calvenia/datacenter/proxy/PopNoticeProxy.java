/*
 * Holds the pop-up notice list in a lazily created singleton, restored from the data_center MMKV
 * store on the first getInstance call. An absent key gives an empty list. Unparsable JSON is
 * logged, the key is removed and the empty list is kept.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.PopNoticeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.List;

public class PopNoticeProxy {

    public static PopNoticeProxy instance;

    public List<PopNoticeBean> notices;

    public PopNoticeProxy() {
    }

    public static PopNoticeProxy getInstance() {
        if (instance == null) {
            PopNoticeProxy proxy = new PopNoticeProxy();

            String string = MMKV.mmkvWithID("data_center").decodeString("data_center_pop_notices");
            // Collections.emptyList is immutable, so adding to notices fails with
            // UnsupportedOperationException when nothing was stored or parsing failed.
            List<PopNoticeBean> notices = Collections.emptyList();
            if (string != null) {
                try {
                    // getParameterized builds the List of PopNoticeBean type at runtime, so
                    // elements decode as beans; a stored literal null still yields a null list.
                    notices = new Gson().fromJson(string, TypeToken.getParameterized(List.class, PopNoticeBean.class).getType());
                } catch (Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.PopNoticeProxy", "Parse [PopNoticeBean] failed", e);
                    CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.PopNoticeProxy", "Local kv invalid, k: data_center_pop_notices, v: " + string);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_pop_notices");
                }
            }
            proxy.notices = notices;
            instance = proxy;
        }
        return instance;
    }
}
