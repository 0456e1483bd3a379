/*
 * Answers page calls that need no page state, choosing the step by kind. handle reads the self
 * info once, then switches on kind. Data replies return early with a JSONObject or Boolean. The
 * navigation kinds break out to a shared empty reply, and a JSONException becomes the reply's
 * error.
 */
package com.calvenia.vpn.ui.web;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.DataBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.vpn.service.RouterImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge steps that need no page state. Kind 0 is the checker that lets every call through; the
 * handlers are 1 getServiceParams, 2 toInvite, 3 isServiceValid, 4 toShop, 5 toService and
 * 6 getTokenAndTerminal. Replies that carry data pass it as the callback's result.
 */
public final class OrderFragmentCallback implements JSInterface.PermissionChecker, JSInterface.VoidHandler {
    public final int kind;

    public OrderFragmentCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void handle(Void params, JSInterface.Callback<Void> callback) {
        // The raw Callback type lets JSONObject and Boolean results go through a callback whose
        // type is declared as Void.
        JSInterface.Callback reply = callback;
        // The self info is read once for the whole call and is null when no user is logged in.
        InfoBean info = SelfInfoProxy.getInstance().info;
        try {
            switch (kind) {
                case 1: {
                    // The service widget's code comes from the server config, else from the bundled one.
                    DataBean data = ServerConfigProxy.getInstance().serverConfig.getData();
                    // The server's widget code wins. The local config is consulted only when the
                    // server gives none, for example when the server has no salesiq block but the
                    // local config does.
                    String wc = data.getSalesiq() != null ? data.getSalesiq().getWc() : null;
                    if (wc == null && CentralHub.getInstance(IConfigProvider.class).getLocalConfig().getSalesiq() != null) {
                        wc = CentralHub.getInstance(IConfigProvider.class).getLocalConfig().getSalesiq().getWc();
                    }
                    JSONObject result = new JSONObject();
                    // JSONObject.put with a null value removes the key, so "wc" is absent when
                    // neither config has a code; the same applies to account and userName.
                    result.put("wc", wc);
                    if (info != null) {
                        result.put("account", info.getAccount());
                        result.put("userName", info.getUser_name());
                    }
                    reply.onResult(result, null);
                    return;
                }
                case 2:
                    RouterImpl.getInstance().openInvite();
                    break;
                case 3:
                    // A logged-out user gets false; otherwise the reply carries isVIPValid.
                    reply.onResult(info != null && info.isVIPValid(), null);
                    return;
                case 4:
                    RouterImpl.getInstance().openShop();
                    break;
                case 5:
                    RouterImpl.getInstance().openServicePage();
                    break;
                // The default case covers kind 6 and any other kind not listed above. A null token
                // drops the "token" key.
                default: {
                    JSONObject result = new JSONObject();
                    result.put("token", SelfInfoProxy.getInstance().token);
                    result.put("terminal", "Android");
                    reply.onResult(result, null);
                    return;
                }
            }
            // Only kinds 2, 4 and 5 reach this line: they reply with no result and no error after
            // opening their screen.
            reply.onResult(null, null);
        } catch (JSONException e) {
            reply.onResult(null, e);
        }
    }
}
