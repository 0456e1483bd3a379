/*
 * Generic interface with no methods, implemented by the converter classes.
 */
package com.calvenia.vpn.manager.clash.http;

public interface IHttpConverter<T> {
}
