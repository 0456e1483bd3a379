/*
 * Holds a static instance slot and the ApiService used for requests.
 */
package com.calvenia.vpn.manager.clash.http;

public class HttpMethods {

    public static HttpMethods instance;

    public ApiService apiService;
}
