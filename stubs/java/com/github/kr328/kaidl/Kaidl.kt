/*
 * Stand-in for the VPN engine's Binder helpers (the kaidl runtime, not served): a = a suspending
 * transaction, run on an IO thread; b = run a transaction's handler to its end, writing a failure
 * into the reply as an exception that readException() rethrows.
 */
package com.github.kr328.kaidl

import android.os.IBinder
import android.os.Parcel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

suspend fun IBinder.a(code: Int, data: Parcel, reply: Parcel) {
    withContext(Dispatchers.IO) { transact(code, data, reply, 0) }
}

fun b(data: Parcel, reply: Parcel, block: suspend (Parcel) -> Unit) {
    runBlocking {
        try {
            block(reply)
        } catch (e: Exception) {
            reply.setDataPosition(0)
            reply.setDataSize(0)
            reply.writeException(e as? IllegalStateException ?: IllegalStateException(e.message, e))
        }
    }
}
