package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The filters of a profiler SDK request. Nothing in the tree says what it holds, so it holds nothing.
 */
class DotTraceSdkFilterParams : IPrintable {
    //companion

    companion object : IMarshaller<DotTraceSdkFilterParams> {
        override val _type: KClass<DotTraceSdkFilterParams> = DotTraceSdkFilterParams::class
        override val id: RdId get() = RdId(-3395340468418768785L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkFilterParams = DotTraceSdkFilterParams()

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkFilterParams) {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class
    //hash code trait
    override fun hashCode(): Int = 0
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.print("DotTraceSdkFilterParams ()")
    }
}
