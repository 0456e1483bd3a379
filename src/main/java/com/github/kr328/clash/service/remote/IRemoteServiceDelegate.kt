/*
 * Publishes a RemoteService's two managers over Binder. Each transaction code returns one manager
 * as a binder, which IRemoteServiceProxy turns back into an interface. The getters read service's
 * managers on every access.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.service.RemoteService

@Suppress("RedundantSuspendModifier", "SpellCheckingInspection")
open class IRemoteServiceDelegate(val service: RemoteService): Binder(), IRemoteService {
    override val clashManager: IClashManager
        get() = service.clashManager

    override val profileManager: IProfileManager
        get() = service.profileManager

    override fun getInterfaceDescriptor(): String {
        return "com.github.kr328.clash.service.remote.IRemoteService"
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            IBinder.FIRST_CALL_TRANSACTION -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IRemoteService")
                val _result = clashManager
                // The no-exception marker must come before the binder, because the proxy calls
                // readException before readStrongBinder.
                reply.writeNoException()
                // A manager that is already a Binder is sent as itself. Otherwise a new
                // IClashManagerDelegate wraps it on each call, so repeated requests hand out
                // different binder objects.
                reply.writeStrongBinder(_result as? IBinder ?: IClashManagerDelegate(_result))
                return true
            }
            IBinder.FIRST_CALL_TRANSACTION + 1 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IRemoteService")
                val _result = profileManager
                reply.writeNoException()
                reply.writeStrongBinder(_result as? IBinder ?: IProfileManagerDelegate(_result))
                return true
            }
        }
        return super.onTransact(code, data, reply, flags)
    }

    companion object {
        val version: Int = 0
    }
}
