/*
 * Three change kinds, with a standalone marshaller that writes a value with writeEnum and reads it
 * back with readEnum.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/**
 * What happened to a path: made, its contents changed, or gone.
 */
enum class RdDeltaType {
    Created,
    Changed,
    Deleted;

    companion object {
        /**
         * Kept as a property of the companion, so callers such as RdDelta reach it as
         * RdDeltaType.marshaller.
         */
        val marshaller = object : IMarshaller<RdDeltaType> {
            override val _type: KClass<RdDeltaType> = RdDeltaType::class
            override val id: RdId get() = RdId(-3145927650311214401L)

            // readEnum's type parameter is inferred from the declared return type.
            override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDeltaType = buffer.readEnum()
            override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDeltaType) = buffer.writeEnum(value)
        }
    }
}
