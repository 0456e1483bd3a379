/*
 * Deserializes a stored JSON string into a response bean, with kind choosing the target type.
 * Kinds 0 and 2 parse a plain HttpResponseBaseBean, kind 1 parses an HttpResponseBean
 * parameterized with NotRegisterBean, and any other kind parses an HttpResponseBean parameterized
 * with AndroidBean.
 */
package com.calvenia.datacenter.http;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.gson.Gsons;
import com.calvenia.datacenter.http.modules.base.beans.NotRegisterBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public final class GsonBeanParser implements HttpConverter.GsonConverter {
    public final String json;
    public final int kind;

    public GsonBeanParser(String json, int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object parse() {
        int i = this.kind;
        String str = this.json;
        switch (i) {
            case 0:
                // Kinds 0 to 2 use the shared Gsons.proxyGson instance, while the default branch
                // builds a fresh Gson with default settings.
                Gson gson = Gsons.proxyGson;
                gson.getClass();
                return gson.fromJson(str, TypeToken.get(HttpResponseBaseBean.class));
            case 1:
                // getParameterized keeps the generic argument, so Gson parses the nested payload
                // as NotRegisterBean instead of a generic map.
                return (HttpResponseBean) Gsons.proxyGson.fromJson(str, TypeToken.getParameterized(HttpResponseBean.class, NotRegisterBean.class).getType());
            case 2:
                Gson gson2 = Gsons.proxyGson;
                gson2.getClass();
                return gson2.fromJson(str, TypeToken.get(HttpResponseBaseBean.class));
            default:
                return (HttpResponseBean) new Gson().fromJson(str, TypeToken.getParameterized(HttpResponseBean.class, AndroidBean.class).getType());
        }
    }
}
