/*
 * Client side of IProfileManager. Each suspend method fills a pooled parcel with the interface
 * token and the config string. It hands the parcel to a with the transaction code the delegate
 * maps to that method. It then calls readException on the reply, so a failure recorded on the
 * other side is rethrown here.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.a

@Suppress("SpellCheckingInspection")
class IProfileManagerProxy(val remote: IBinder): IProfileManager {
    override suspend fun loadConfig(config: String) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            val version = IProfileManagerDelegate.version
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IProfileManager")
            _data.writeString(config)
            // Code FIRST_CALL_TRANSACTION + 1 is the delegate's loadConfig branch; swapping the
            // two codes would run validConfig instead.
            remote.a(IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply)
            _reply.readException()
            return
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }

    override suspend fun validConfig(config: String) {
        val _data = Parcel.obtain()
        val _reply = Parcel.obtain()
        try {
            val version = IProfileManagerDelegate.version
            _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IProfileManager")
            _data.writeString(config)
            remote.a(IBinder.FIRST_CALL_TRANSACTION, _data, _reply)
            _reply.readException()
            return
        } finally {
            _data.recycle()
            _reply.recycle()
        }
    }
}
