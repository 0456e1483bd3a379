/*
 * Keeps the account info in a lazily created singleton. The constructor restores it as JSON from
 * the data_center MMKV store, and setAccountInfo replaces it, writes it back and notifies the
 * registered listeners. A stored entry that fails to parse is logged with its raw text and
 * deleted, which leaves accountInfo null.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

import java.util.ArrayList;
import java.util.LinkedList;

public class AccountInfoProxy extends BaseProxy {

    public static AccountInfoProxy instance;

    public final LinkedList<Listener> listeners = new LinkedList<>();
    public AccountInfoBean accountInfo;

    public AccountInfoProxy() {
        String string = MMKV.mmkvWithID("data_center").decodeString("data_center_account_info");
        if (string != null) {
            try {
                accountInfo = new Gson().fromJson(string, new TypeToken<AccountInfoBean>() {
                });
            } catch (Exception e) {
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.AccountInfoProxy", "Parse AccountInfoBean failed", e);
                CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.AccountInfoProxy", "Local kv invalid, k: data_center_account_info, v: " + string);
                MMKV.mmkvWithID("data_center").removeValueForKey("data_center_account_info");
            }
        }
    }

    public static AccountInfoProxy getInstance() {
        if (instance == null) {
            instance = new AccountInfoProxy();
        }
        return instance;
    }

    public final void setAccountInfo(AccountInfoBean info) {
        // Objects.equals treats two nulls as equal, so clearing an already empty value does
        // nothing; a real change to null is stored as the JSON text null.
        if (!Objects.equals(accountInfo, info)) {
            AccountInfoBean old = accountInfo;
            accountInfo = info;
            MMKV.mmkvWithID("data_center").encode("data_center_account_info", new Gson().toJson(accountInfo));
            // Listeners are called from a snapshot of the list, so a callback can add or remove
            // listeners without disturbing the iteration.
            ArrayList<Listener> listeners = new ArrayList<>(this.listeners);
            for (Listener listener : listeners) {
                listener.onAccountInfoChanged(info);
            }
            // onNodeChanged fires only when both the old and the new bean exist and the node class
            // or node group differs; going from null to a bean raises only onAccountInfoChanged.
            if (old != null && info != null && (old.getNode_class() != info.getNode_class() || old.getNode_group() != info.getNode_group())) {
                for (Listener listener : listeners) {
                    listener.onNodeChanged();
                }
            }
        }
    }

    public interface Listener {
        void onAccountInfoChanged(AccountInfoBean info);

        void onNodeChanged();
    }
}
