/*
 * Callback contract that receives one LogMessage per onLog call.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.LogMessage

interface ILogObserver {
    fun onLog(message: LogMessage)
}
