/*
 * Receives IFetchObserver calls over Binder. onTransact matches the transaction code and checks
 * the caller's interface token against this descriptor. It then reads a FetchStatus with
 * Parcelizer, and any code it does not match goes to Binder's default handling.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.util.Parcelizer

@Suppress("UNUSED_ANONYMOUS_PARAMETER", "RedundantSuspendModifier", "SpellCheckingInspection")
open class IFetchObserverDelegate: Binder(), IFetchObserver {
    override fun getInterfaceDescriptor(): String? {
        return "com.github.kr328.clash.service.remote.IFetchObserver"
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            IBinder.FIRST_CALL_TRANSACTION -> {
                // Without a reply parcel the transaction is refused by returning false.
                if (reply == null) return false
                // enforceInterface throws SecurityException when the caller's token differs from
                // this descriptor string.
                data.enforceInterface("com.github.kr328.clash.service.remote.IFetchObserver")
                Parcelizer.decodeFromParcel<FetchStatus>(FetchStatus.CREATOR.serializer(), data)
                // Nothing receives the decoded status, so the call always fails
                throw NullPointerException()
            }
        }
        return super.onTransact(code, data, reply, flags)
    }

    companion object
}
