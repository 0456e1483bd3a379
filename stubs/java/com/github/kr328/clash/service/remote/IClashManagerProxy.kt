/*
 * Stand-in for the VPN engine's Binder proxy of IClashManager (generated in the Clash service,
 * not served): each call is a transaction that IClashManagerDelegate answers.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.a

class IClashManagerProxy(val remote: IBinder) : IClashManager {
    private inline fun <T> call(index: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(IClashManagerDelegate.DESCRIPTOR)
            data.write()
            remote.transact(IBinder.FIRST_CALL_TRANSACTION + index, data, reply, 0)
            reply.readException()
            return reply.read()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    override fun c(group: String, name: String): Boolean =
        call(0, { writeString(group); writeString(name) }) { readInt() != 0 }

    override fun e(observer: ILogObserver) =
        call(1, { writeStrongBinder(observer as? IBinder ?: ILogObserverDelegate(observer)) }) { }

    override fun queryGroupNames(excludeNotSelectable: Boolean): List<String> =
        call(2, { writeInt(if (excludeNotSelectable) 1 else 0) }) { createStringArrayList()!! }

    override suspend fun healthCheck(group: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(IClashManagerDelegate.DESCRIPTOR)
            data.writeString(group)
            remote.a(IBinder.FIRST_CALL_TRANSACTION + 3, data, reply)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}
