/*
 * Blocks the calling thread while healthCheck runs, in turn, on each name from
 * queryGroupNames(false).
 */
package com.calvenia.vpn.util

import com.github.kr328.clash.service.remote.IClashManager
import kotlinx.coroutines.runBlocking

/**
 * Java 端使用的同步方法：对所有代理组发起健康检查
 */
fun IClashManager.healthCheckSync() = runBlocking {
    queryGroupNames(false).forEach { healthCheck(it) }
}
