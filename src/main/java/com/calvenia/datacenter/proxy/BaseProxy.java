/*
 * Empty common supertype of several proxies; it declares no members.
 */
package com.calvenia.datacenter.proxy;

public class BaseProxy {
}
