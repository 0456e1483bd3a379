/*
 * Stand-in for the VPN engine's fetch-progress model (the Clash core's FetchStatus), decoded by
 * IFetchObserverDelegate through Parcelizer with CREATOR.serializer().
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

class FetchStatus(val action: Action, val args: List<String>, val progress: Int, val max: Int) {
    enum class Action { FetchConfiguration, FetchProviders, Verifying }

    companion object CREATOR {
        private val argsSerializer: KSerializer<List<String>> = ListSerializer(String.serializer())

        /** Elements in declaration order (the action as its ordinal), read back in the same order. */
        private val serializer = object : KSerializer<FetchStatus> {
            override val descriptor = buildClassSerialDescriptor("com.github.kr328.clash.core.model.FetchStatus") {
                element<Int>("action")
                element("args", argsSerializer.descriptor)
                element<Int>("progress")
                element<Int>("max")
            }

            override fun serialize(encoder: Encoder, value: FetchStatus) = encoder.encodeStructure(descriptor) {
                encodeIntElement(descriptor, 0, value.action.ordinal)
                encodeSerializableElement(descriptor, 1, argsSerializer, value.args)
                encodeIntElement(descriptor, 2, value.progress)
                encodeIntElement(descriptor, 3, value.max)
            }

            override fun deserialize(decoder: Decoder) = decoder.decodeStructure(descriptor) {
                FetchStatus(Action.entries[decodeIntElement(descriptor, 0)], decodeSerializableElement(descriptor, 1, argsSerializer),
                    decodeIntElement(descriptor, 2), decodeIntElement(descriptor, 3))
            }
        }

        fun serializer(): KSerializer<FetchStatus> = serializer
    }
}
