/*
 * Stand-in for the VPN engine's proxy model (the Clash core's Proxy): a proxy's name, type and
 * last delay, with the serializer that the list serializer in SwitchSupplier takes.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

class Proxy(val name: String, val type: String, val delay: Int) {
    /** Elements in declaration order, read back in the same order. */
    object `$serializer` : KSerializer<Proxy> {
        override val descriptor = buildClassSerialDescriptor("com.github.kr328.clash.core.model.Proxy") {
            element<String>("name")
            element<String>("type")
            element<Int>("delay")
        }

        override fun serialize(encoder: Encoder, value: Proxy) = encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.name)
            encodeStringElement(descriptor, 1, value.type)
            encodeIntElement(descriptor, 2, value.delay)
        }

        override fun deserialize(decoder: Decoder) = decoder.decodeStructure(descriptor) {
            Proxy(decodeStringElement(descriptor, 0), decodeStringElement(descriptor, 1), decodeIntElement(descriptor, 2))
        }
    }
}
