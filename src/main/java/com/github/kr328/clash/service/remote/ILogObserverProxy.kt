/*
 * Sends onLog across a Binder as a synchronous transaction that ILogObserverDelegate decodes. It
 * then rethrows any exception the other side recorded in the reply.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.LogMessage

class ILogObserverProxy(val remote: IBinder): ILogObserver {
    override fun onLog(message: LogMessage) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            val version = ILogObserverDelegate.version
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.ILogObserver")
            message.writeToParcel(_data, 0)
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0)
            _reply.readException()
            return
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }
}
