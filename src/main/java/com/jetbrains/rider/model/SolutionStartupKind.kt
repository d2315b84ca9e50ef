/*
 * Defines the two start-up kinds and a marshaller that sends one of them as an enum through
 * readEnum and writeEnum.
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
 * How the backend starts a solution: without caches (Cold) or from them (Warm).
 */
enum class SolutionStartupKind {
    Cold,
    Warm;

    companion object {
        val marshaller = object : IMarshaller<SolutionStartupKind> {
            override val _type: KClass<SolutionStartupKind> = SolutionStartupKind::class
            override val id: RdId get() = RdId(-7327707395451934770L)

            // readEnum and writeEnum encode a constant by its ordinal, so reordering Cold and Warm
            // would change what each encoded value means.
            override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionStartupKind = buffer.readEnum()
            override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionStartupKind) = buffer.writeEnum(value)
        }
    }
}
