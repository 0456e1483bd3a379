/*
 * Stand-in for the VPN engine's Parcel codec (the Clash core's Parcelizer): decodes a
 * kotlinx-serialization value whose fields were written to a Parcel one after another (ints,
 * longs, strings; a collection as its size, then its items; enums as ordinals).
 */
package com.github.kr328.clash.core.util

import android.os.Parcel
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

object Parcelizer {
    fun <T> decodeFromParcel(deserializer: DeserializationStrategy<T>, parcel: Parcel): T =
        deserializer.deserialize(ParcelDecoder(parcel))

    @OptIn(ExperimentalSerializationApi::class)
    private class ParcelDecoder(private val parcel: Parcel) : AbstractDecoder() {
        override val serializersModule: SerializersModule = EmptySerializersModule()

        override fun decodeSequentially() = true

        // Never asked: the decoding is sequential.
        override fun decodeElementIndex(descriptor: SerialDescriptor) = CompositeDecoder.DECODE_DONE

        override fun decodeCollectionSize(descriptor: SerialDescriptor) = parcel.readInt()
        override fun decodeNotNullMark() = parcel.readInt() != 0
        override fun decodeBoolean() = parcel.readInt() != 0
        override fun decodeByte() = parcel.readInt().toByte()
        override fun decodeShort() = parcel.readInt().toShort()
        override fun decodeChar() = parcel.readInt().toChar()
        override fun decodeInt() = parcel.readInt()
        override fun decodeLong() = parcel.readLong()
        override fun decodeFloat() = parcel.readFloat()
        override fun decodeDouble() = parcel.readDouble()
        override fun decodeString() = parcel.readString()!!
        override fun decodeEnum(enumDescriptor: SerialDescriptor) = parcel.readInt()
    }
}
