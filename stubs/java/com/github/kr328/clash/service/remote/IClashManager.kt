/*
 * Stand-in for the VPN engine's core interface (the Clash service's IClashManager), with the
 * members the app calls: c = select a proxy in a select group (false when it can't), e = set the
 * one log observer, the group names, and a health check of one group.
 */
package com.github.kr328.clash.service.remote

interface IClashManager {
    fun c(group: String, name: String): Boolean
    fun e(observer: ILogObserver)
    fun queryGroupNames(excludeNotSelectable: Boolean): List<String>
    suspend fun healthCheck(group: String)
}
