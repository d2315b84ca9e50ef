package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Where the covering-tests popup of a line marker opens. Nothing in the tree says what it holds, so it holds nothing.
 */
class RdDotCoverLineMarkerPopupWindowContext : IPrintable {
    //companion

    companion object : IMarshaller<RdDotCoverLineMarkerPopupWindowContext> {
        override val _type: KClass<RdDotCoverLineMarkerPopupWindowContext> = RdDotCoverLineMarkerPopupWindowContext::class
        override val id: RdId get() = RdId(789458290435811088L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverLineMarkerPopupWindowContext = RdDotCoverLineMarkerPopupWindowContext()

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverLineMarkerPopupWindowContext) {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class
    //hash code trait
    override fun hashCode(): Int = 0
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.print("RdDotCoverLineMarkerPopupWindowContext ()")
    }
}
