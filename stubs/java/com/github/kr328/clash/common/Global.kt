/*
 * Stand-in for the VPN engine's process-wide coroutine scope (the Clash common module's Global).
 */
package com.github.kr328.clash.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object Global : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
