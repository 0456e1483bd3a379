/*
 * Fetches plan lists for a named shop from /api/trans/shop/plansV2, with getPlans deciding by shop
 * name whether a request is sent at all.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import io.reactivex.Single;

import java.util.HashMap;

public class ShopRepository extends BaseRepository {

    public static ShopRepository instance;

    public static ShopRepository getInstance() {
        if (instance == null) {
            ShopRepository repository = new ShopRepository();

            instance = repository;
        }
        return instance;
    }

    public static Single getPlans(String shop) {
        // A null shop throws NullPointerException here, because switching on a String dereferences
        // it.
        switch (shop) {
            // These four names send the request with the name as the shop parameter.
            case "traffic":
            case "time":
            case "traffic_svip":
            case "time_svip":
                HashMap params = new HashMap<>();
                params.put("shop", shop);

                HttpBuilder builder = new HttpBuilder("/api/trans/shop/plansV2");
                builder.params = params;

                return builder.executeAs(PlansBean.class);

            // These eight store-prefixed names fail at once with an ApiException whose code is 0,
            // and no request is made; for example, "apple_time" yields an error Single without any
            // network call.
            case "apple_traffic":
            case "google_traffic":
            case "apple_time":
            case "google_time":
            case "apple_traffic_svip":
            case "google_traffic_svip":
            case "apple_time_svip":
            case "google_time_svip":
                return Single.error(new ApiException("Unsupported shop: " + shop, 0, null));
        }
        // Any other name, such as "bonus", is logged as an error and then sent exactly like the
        // four known names.
        CommonUtil.logError("unknown shop: " + shop);

        HashMap params = new HashMap<>();
        params.put("shop", shop);

        HttpBuilder builder = new HttpBuilder("/api/trans/shop/plansV2");
        builder.params = params;

        return builder.executeAs(PlansBean.class);
    }
}
