/*
 * Contract for handing configuration text to a manager to validate or load.
 */
package com.github.kr328.clash.service.remote

@Suppress("SpellCheckingInspection")
interface IProfileManager {
    suspend fun loadConfig(config: String)
    suspend fun validConfig(config: String)
}
