/*
 * Turns incoming Binder transactions into onLog calls on the wrapped observer. The first call code
 * reads a LogMessage in the layout ILogObserverProxy writes and hands it to observer. It then
 * writes a no-exception marker, which the proxy's readException checks.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage

@Suppress("UNUSED_ANONYMOUS_PARAMETER", "RedundantSuspendModifier")
open class ILogObserverDelegate(val observer: ILogObserver): Binder(), ILogObserver {
    override fun getInterfaceDescriptor(): String? {
        return "com.github.kr328.clash.service.remote.ILogObserver"
    }

    override fun onLog(message: LogMessage) {
        return observer.onLog(message)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            IBinder.FIRST_CALL_TRANSACTION -> {
                if (reply == null) return false
                // Throws SecurityException when the caller's interface token is not this
                // descriptor, before any payload is read.
                data.enforceInterface("com.github.kr328.clash.service.remote.ILogObserver")
                val message = LogMessage.CREATOR.createFromParcel(data)
                onLog(message)
                reply.writeNoException()
                return true
            }
        }
        return super.onTransact(code, data, reply, flags)
    }

    companion object {
        val version: Int = 0
    }
}
