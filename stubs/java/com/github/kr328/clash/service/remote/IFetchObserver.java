/*
 * Stand-in for the VPN engine's fetch-progress callback (the Clash service's IFetchObserver): no
 * member of it is called.
 */
package com.github.kr328.clash.service.remote;

public interface IFetchObserver {
}
