/*
 * Stand-in for the VPN engine's Binder stub of IClashManager (generated in the Clash service,
 * not served): it answers IClashManagerProxy's transactions, c, e, queryGroupNames and
 * healthCheck at FIRST_CALL_TRANSACTION + 0..3, by calling the manager.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.b

open class IClashManagerDelegate(val manager: IClashManager) : Binder(), IClashManager by manager {
    override fun getInterfaceDescriptor(): String = DESCRIPTOR

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        val call = code - IBinder.FIRST_CALL_TRANSACTION
        if (call !in 0..3) return super.onTransact(code, data, reply, flags)
        if (reply == null) return false
        data.enforceInterface(DESCRIPTOR)
        b(data, reply) {
            when (call) {
                0 -> manager.c(data.readString()!!, data.readString()!!).let { selected -> it.writeNoException(); it.writeInt(if (selected) 1 else 0) }
                1 -> manager.e(ILogObserverProxy(data.readStrongBinder())).also { _ -> it.writeNoException() }
                2 -> manager.queryGroupNames(data.readInt() != 0).let { names -> it.writeNoException(); it.writeStringList(names) }
                else -> manager.healthCheck(data.readString()!!).also { _ -> it.writeNoException() }
            }
        }
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IClashManager"
    }
}
