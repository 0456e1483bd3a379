/*
 * Navigation contract for opening URLs and fixed pages, a payment QR page, and an interceptor that
 * handles an Intent asynchronously.
 */
package com.calvenia.centralhub.services;

import android.content.Intent;

import io.reactivex.Single;

/**
 * 路由服务
 */
public interface IRouter {

    void openUrl(String url);

    void openInvite();

    void openPayQRCode(String payType, String payTypeTitle, String paySession, String img);

    void openServicePage();

    void openShop();

    interface IRouterInterceptor {
        Single intercept(Intent intent);
    }
}
