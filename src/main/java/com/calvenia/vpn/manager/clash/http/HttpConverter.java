/*
 * Generic IHttpConverter that declares an empty nested GsonConverter interface.
 */
package com.calvenia.vpn.manager.clash.http;

public class HttpConverter<T> implements IHttpConverter<T> {
    public interface GsonConverter<T> {
    }
}
