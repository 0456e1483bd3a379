/*
 * Serves IProfileManager over Binder by decoding each transaction into a suspend call on the
 * wrapped manager. Each call runs inside the block given to b along with both parcels.
 * FIRST_CALL_TRANSACTION selects validConfig and the code one above it selects loadConfig, and
 * IProfileManagerProxy must use the same mapping.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.kaidl.b

@Suppress("RedundantSuspendModifier", "SpellCheckingInspection")
open class IProfileManagerDelegate(val manager: IProfileManager): Binder(), IProfileManager {
    override fun getInterfaceDescriptor(): String {
        return "com.github.kr328.clash.service.remote.IProfileManager"
    }

    /**
     * These overrides forward to manager, but onTransact calls manager directly rather than going
     * through them.
     */
    override suspend fun loadConfig(config: String) {
        return manager.loadConfig(config)
    }

    override suspend fun validConfig(config: String) {
        return manager.validConfig(config)
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            IBinder.FIRST_CALL_TRANSACTION -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IProfileManager")
                // Reads the config string the proxy wrote after its token; a null string throws
                // NullPointerException at the !! here.
                val config = data.readString()!!
                b(data, reply) {
                    manager.validConfig(config)
                    // The marker is written only after validConfig returns without throwing.
                    it.writeNoException()
                }
            }
            IBinder.FIRST_CALL_TRANSACTION + 1 -> {
                if (reply == null) return false
                data.enforceInterface("com.github.kr328.clash.service.remote.IProfileManager")
                val config = data.readString()!!
                b(data, reply) {
                    manager.loadConfig(config)
                    it.writeNoException()
                }
            }
            else -> {
                return super.onTransact(code, data, reply, flags)
            }
        }

        return true
    }

    companion object {
        val version: Int = 0
    }
}
