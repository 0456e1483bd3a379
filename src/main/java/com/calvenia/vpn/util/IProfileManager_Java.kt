/*
 * Wraps the suspend loadConfig and validConfig calls so that callers outside coroutines block
 * until each one returns its result.
 */
package com.calvenia.vpn.util

import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.runBlocking

fun IProfileManager.loadConfigSync(config: String) = runBlocking {
    this@loadConfigSync.loadConfig(config)
}

fun IProfileManager.validConfigSync(config: String) = runBlocking {
    this@validConfigSync.validConfig(config)
}
