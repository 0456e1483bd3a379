/*
 * Adds a fixed set of app and device headers to each request tagged with Header. The constructor
 * computes the static values once: package name, brand, model, OS version, app version code and
 * real screen size. The timestamp, language and DataCenter's extra headers are read again on every
 * request. DataCenter entries are applied last, so one that shares a name with a built-in header
 * replaces it.
 */
package com.calvenia.datacenter.http;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.DataCenter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeaderInterceptor implements Interceptor {
    public final String packageName;
    public final String channelCode;
    public final String versionCode;
    public final String platform;
    public final String brand;
    public final String model;
    public final String osVersion;
    public final String screenSize;

    /**
     * channelCode and platform are stored unchanged and sent as the channelcode and platform
     * header values.
     */
    public HttpHeaderInterceptor(String channelCode, String platform) {
        packageName = Utils.getApp().getPackageName();
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = "Android " + Build.VERSION.RELEASE;
        // 屏幕真实尺寸，取不到时为 -1
        int width;
        WindowManager windowManager = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            width = -1;
        } else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            width = point.x;
        }
        int height = -1;
        WindowManager windowManager1 = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager1 != null) {
            Point point = new Point();
            windowManager1.getDefaultDisplay().getRealSize(point);
            height = point.y;
        }
        // Formatted as width*height, e.g. a 1080 by 2400 display gives "1080*2400". getRealSize
        // includes the system bars, and when no WindowManager is available both sides fall back to
        // -1, giving "-1*-1".
        screenSize = new StringBuilder()
            .append(width).append("*")
            .append(height)
            .toString();
        this.channelCode = channelCode;
        versionCode = String.valueOf(AppUtils.getAppVersionCode());
        this.platform = platform;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Header header = request.tag(Header.class);
        // Header is a marker: the tag's presence opts the request in, and it carries no content.
        if (header == null) {
            return chain.proceed(request);
        }
        // set replaces any header of the same name already on the request rather than adding a
        // second value.
        Headers.Builder builder = request.headers().newBuilder()
            .set("terminal", "Android")
            .set("timestamp", String.valueOf(HttpMethods.getInstance().getServerTime()))
            .set("channelcode", channelCode)
            .set("versioncode", versionCode)
            .set("platform", platform)
            .set("lang", getAcceptLanguage())
            .set("bundleid", packageName)
            .set("brand", brand)
            .set("model", model)
            .set("osversion", osVersion)
            .set("screen", screenSize);
        // DataCenter 注入
        for (Map.Entry<String, String> entry : DataCenter.getInstance().headers.entrySet()) {
            builder.set(entry.getKey(), entry.getValue());
        }
        Headers headers = builder.build();
        request = request.newBuilder().headers(headers).build();
        return chain.proceed(request);
    }

    /**
     * Maps the app locale to a short code: a zh locale with country HK gives "zh-HK" and one with
     * TW gives "zh-TW". Any other zh locale gives "zh", and every non-Chinese language, e.g.
     * fr-FR, gives "en".
     */
    private String getAcceptLanguage() {
        Locale locale = LanguageUtils.getAppContextLanguage();
        String acceptLanguage;
        // lang
        String language = locale.getLanguage();
        if (language.startsWith("zh")) {
            // lang-country
            String country = locale.getCountry();
            if ("HK".equals(country)) {
                acceptLanguage = "zh-HK";
            } else if ("TW".equals(country)) {
                acceptLanguage = "zh-TW";
            } else {
                acceptLanguage = "zh";
            }
        } else {
            acceptLanguage = "en";
        }
        return acceptLanguage;
    }

    /**
     * Empty marker class whose instance, attached as a request tag, asks for these headers.
     */
    public static class Header {
    }
}
