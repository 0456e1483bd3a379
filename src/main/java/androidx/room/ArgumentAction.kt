/*
 * Bundles unrelated one-argument callbacks into one Function1 type: invoke switches on kind and
 * casts target and the argument to the types that branch needs. Nothing checks that kind and
 * target match, so a wrong pairing fails with ClassCastException only when invoked. DeferredAction
 * kind 5 creates kind 9 instances to fill a polymorphic descriptor.
 */
package androidx.room

import androidx.activity.SwitchSupplier
import androidx.sqlite.db.SupportSQLiteDatabase
import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.ui.Insets
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptorsKt
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.TripleSerializer

/**
 * A one-argument action whose behaviour is selected by [kind] and applied to [target].
 *
 * @property target The object the action works on.
 * @property kind Selects which action is performed.
 */
class ArgumentAction(val target: Any?, val kind: Int) :
    Function1<Any?, Any?> {
    /**
     * Creates the action that unlocks [mutex] (kind 8); [owner] is not used.
     */
    constructor(mutex: MutexImpl, owner: MutexImpl.CancellableContinuationWithOwner) : this(mutex, 8)


    override fun invoke(argument: Any?): Any? {
        return when (kind) {
            // Stores the argument, which may be null, into the connection manager and yields Unit.
            0 -> {
                (target as RoomConnectionManager).h = argument as SupportSQLiteDatabase?
                Unit
            }

            1 -> {
                val host = target as Design
                val insets = argument as Insets
                // Assigning and notifying only when the insets differ by equals skips a
                // notification for repeated identical insets.
                if (host.surface.insets != insets) {
                    host.surface.insets = insets
                    host.surface.notifyPropertyChanged(14)
                }
                Unit
            }

            // The marker stops a collection that contains itself from recursing in its string
            // form; a null element prints "null".
            2 -> if (argument === target) "(this Collection)" else argument.toString()
            // Same self-reference guard as kind 2, applied to key and value separately, giving for
            // example "a=(this Map)".
            3 -> with(argument as Map.Entry<*, *>) {
                buildString {
                    with(target as Map<*, *>) {
                        append(
                            if (key === target) "(this Map)" else key.toString()
                        )
                        append('=')
                        append(
                            if (value === target) "(this Map)" else value.toString()
                        )
                    }
                }
            }

            4 -> (target as SwitchSupplier).invoke()
            // Yields false only for the first null argument while the flag is unset; inputs null,
            // null, "x" give false, true, true.
            5 -> with(target as Ref.BooleanRef) {
                if (!element && argument == null) {
                    element = true
                    false
                } else {
                    true
                }
            }

            6 -> (target as List<*>).contains(argument)
            // Keeps the function's result only if its message equals the original's message or the
            // original's toString; a mismatch or anything thrown yields null.
            7 -> with(target as (Throwable) -> Throwable) {
                val exception = argument as Throwable
                runCatching {
                    val result = this(exception)
                    result.takeIf { exception.message == result.message || result.message == exception.toString() }
                }.getOrNull()
            }

            8 -> {
                (target as MutexImpl).e(null)
                Unit
            }
            // Adds a "type" string element and a contextual "value" element whose name embeds a
            // string from the serializer.
            9 -> {
                val serializer = target as PolymorphicSerializer<*>
                argument as ClassSerialDescriptorBuilder
                argument.a("type", StringSerializer.b, false)
                argument.a(
                    "value",
                    SerialDescriptorsKt.c(
                        "kotlinx.serialization.Polymorphic<" + serializer.a.e() + ">",
                        SerialKind.CONTEXTUAL,
                        *emptyArray<SerialDescriptor>()
                    ),
                    false
                )
                Unit
            }

            // The argument is an element index; the two strings for that index are joined with ":
            // ".
            10 -> {
                val descriptor = target as SerialDescriptor
                argument as Int
                descriptor.g(argument).toString() + ": " + descriptor.i(argument).a()
            }

            else -> {
                // Any kind other than 0 to 10, negatives included, lands here and adds elements
                // first, second and third.
                val serializer = target as TripleSerializer<*, *, *>
                val builder = argument as ClassSerialDescriptorBuilder
                builder.a("first", serializer.a.a(), false)
                builder.a("second", serializer.b.a(), false)
                builder.a("third", serializer.c.a(), false)
                Unit
            }
        }
    }
}
