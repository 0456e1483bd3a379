/*
 * Stand-in for the VPN engine's remote-call helpers (the Clash app's withClash/withProfile): they
 * run block on context with the in-process managers of the stand-in RemoteService, at once,
 * without waiting for a service binding.
 */
package com.github.kr328.clash.util

import com.github.kr328.clash.service.ClashManager
import com.github.kr328.clash.service.ProfileManager
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

suspend fun <T> withClash(context: CoroutineContext, block: suspend (IClashManager) -> T): T =
    withContext(context) { block(ClashManager) }

suspend fun <T> withProfile(context: CoroutineContext, block: suspend (IProfileManager) -> T): T =
    withContext(context) { block(ProfileManager) }
