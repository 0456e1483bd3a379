/*
 * Entry point that exposes the clash and profile managers as properties.
 */
package com.github.kr328.clash.service.remote

@Suppress("SpellCheckingInspection")
interface IRemoteService {
    val clashManager: IClashManager
    val profileManager: IProfileManager
}
