/*
 * Zero-argument counterpart of ArgumentAction: invoke switches on kind, casts target to that
 * branch's type and returns its value, Unit for the connection branch. A mismatched kind and
 * target fails with ClassCastException only when invoked.
 */
package androidx.room

import androidx.room.coroutines.PassthroughConnectionPool
import java.io.IOException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ContextAwareKt
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptorKt
import kotlin.reflect.KType
import kotlin.collections.ArrayList
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection

/**
 * A zero-argument action whose behaviour is selected by [kind] and applied to [target].
 *
 * @property target The object the action works on.
 * @property kind Selects which action is performed.
 */
public class DeferredAction(
    val target: Any,
    val kind: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> (target as InvalidationTracker).a.let { !it.g() || it.i() }
            // Passes SQLite's in-memory database name to the wrapper.
            1 -> (target as BaseRoomConnectionManager.DriverWrapper).a(":memory:")
            2 -> (target as PassthroughConnectionPool).let { it.a.a(it.b) }
            3 -> (target as Array<out Any?>).iterator()
            // Returns the target itself, acting as a constant supplier.
            4 -> target
            // Builds an open polymorphic descriptor whose elements ArgumentAction kind 9 fills in,
            // then passes it with the serializer's property to ContextAwareKt.b.
            5 -> (target as PolymorphicSerializer<*>).let { serializer ->
                ContextAwareKt.b(
                    SerialDescriptorsKt.b(
                        "kotlinx.serialization.Polymorphic",
                        PolymorphicKind.OPEN,
                        emptyArray<SerialDescriptor>(),
                        ArgumentAction(serializer, 9)
                    ),
                    serializer.a
                )
            }
            // Only the first element is read; an empty list throws IndexOutOfBoundsException.
            6 -> ((target as ArrayList<Any>)[0] as KType).g()
            7 -> PluginGeneratedSerialDescriptorKt.a(
                target as SerialDescriptorImpl,
                (target as SerialDescriptorImpl).j
            )
            // Only SSLPeerUnverifiedException becomes an empty list; other exceptions propagate,
            // and a non-List result throws ClassCastException.
            8 -> try {
                (target as Function0<*>).invoke() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any>()
            }
            else -> {
                // Kinds outside 0 to 8 end here; an IOException from the write is passed to the
                // connection with PROTOCOL_ERROR for both codes, and Unit is returned either way.
                val connection = target as Http2Connection
                try {
                    connection.w.u(2, 0, false)
                } catch (e: IOException) {
                    connection.e(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e)
                }
                Unit
            }
        }
    }
}
