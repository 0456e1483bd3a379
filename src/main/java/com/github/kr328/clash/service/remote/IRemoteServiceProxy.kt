/*
 * Client side of IRemoteService. Each property getter runs one synchronous transaction, reads the
 * manager binder the delegate wrote, and returns a typed object. Nothing is cached, so every
 * property read costs a round trip.
 */
package com.github.kr328.clash.service.remote

import android.os.IBinder
import android.os.Parcel

@Suppress("SpellCheckingInspection")
class IRemoteServiceProxy(val remote: IBinder): IRemoteService {
    override val clashManager: IClashManager
        get() {
            val _data = Parcel.obtain()
            val _reply = Parcel.obtain()
            try {
                val version = IRemoteServiceDelegate.version
                _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IRemoteService")
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0)
                _reply.readException()
                // When the binder lives in this process, readStrongBinder returns the local
                // object, and the is check returns it without a proxy. A reference from another
                // process is wrapped in IClashManagerProxy instead.
                val _binder = _reply.readStrongBinder()
                if (_binder is IClashManager) return _binder
                return IClashManagerProxy(_binder)
            } finally {
                _data.recycle()
                _reply.recycle()
            }
        }

    override val profileManager: IProfileManager
        get() {
            val _data = Parcel.obtain()
            val _reply = Parcel.obtain()
            try {
                val version = IRemoteServiceDelegate.version
                _data.writeInterfaceToken("com.github.kr328.clash.service.remote.IRemoteService")
                // Code FIRST_CALL_TRANSACTION + 1 selects the delegate's profileManager branch.
                remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0)
                _reply.readException()
                val _binder = _reply.readStrongBinder()
                if (_binder is IProfileManager) return _binder
                return IProfileManagerProxy(_binder)
            } finally {
                _data.recycle()
                _reply.recycle()
            }
        }
}
