/*
 * Holds a static instance slot and a WeakHashMap registry whose entries disappear once their keys
 * are collected.
 */
package com.calvenia.vpn.manager;

import java.util.WeakHashMap;

/**
 * VPN 服务异常全局管理类
 *
 */
public class ServiceExceptionManager {

    public static ServiceExceptionManager instance = null;

    public final WeakHashMap dialogRegistry = new WeakHashMap<>();
}
