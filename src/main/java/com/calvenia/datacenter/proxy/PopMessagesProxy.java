/*
 * Holds the pop-up message list in a lazily created singleton, restored from the data_center MMKV
 * store on the first getInstance call. An absent key gives an empty list. Unparsable JSON is
 * logged, the key is removed and the empty list is kept. Nothing here writes the list back.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.PopMessageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.List;

public class PopMessagesProxy {

    public static PopMessagesProxy instance;

    public List<PopMessageBean> messages;

    public PopMessagesProxy() {
    }

    public static PopMessagesProxy getInstance() {
        if (instance == null) {
            PopMessagesProxy proxy = new PopMessagesProxy();

            String string = MMKV.mmkvWithID("data_center").decodeString("data_center_pop_messages");
            // Collections.emptyList is immutable, so adding to messages fails with
            // UnsupportedOperationException when nothing was stored or parsing failed.
            List<PopMessageBean> messages = Collections.emptyList();
            if (string != null) {
                try {
                    // getParameterized builds the List of PopMessageBean type at runtime, so
                    // elements decode as beans; a stored literal null still yields a null list.
                    messages = new Gson().fromJson(string, TypeToken.getParameterized(List.class, PopMessageBean.class).getType());
                } catch (Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.PopMessagesProxy", "Parse [PopMessageBean] failed", e);
                    CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.PopMessagesProxy", "Local kv invalid, k: data_center_pop_messages, v: " + string);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_pop_messages");
                }
            }
            proxy.messages = messages;
            instance = proxy;
        }
        return instance;
    }

}
