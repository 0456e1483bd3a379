/*
 * Lets code outside coroutines reach the Clash and profile interfaces. getClashAsync hands the
 * IClashManager to a registrar callback from a coroutine launched on Global. The sync getters
 * block the calling thread until withClash or withProfile returns the instance.
 */
package com.calvenia.vpn.util

import com.calvenia.vpn.manager.clash.LogObserverRegistrar
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

fun getClashAsync(block: LogObserverRegistrar) {
    // getClashAsync returns at once, and block is invoked later from this IO coroutine.
    Global.launch(Dispatchers.IO) {
        com.github.kr328.clash.util.withClash(Dispatchers.IO) {
            block.invoke(it)
        }

    }
}

fun getClashSync(): IClashManager {

    return runBlocking(EmptyCoroutineContext) {
        com.github.kr328.clash.util.withClash(Dispatchers.IO) {
            it  // 直接返回IClashManager实例
        }
    }
}

fun getProfileSync(): IProfileManager {
    return runBlocking(EmptyCoroutineContext) {
        com.github.kr328.clash.util.withProfile(Dispatchers.IO) {
            it  // 直接返回IProfileManager实例
        }
    }
}
