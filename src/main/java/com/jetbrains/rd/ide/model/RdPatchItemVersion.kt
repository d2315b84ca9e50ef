package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The version of a patch item. Nothing in the tree says what it holds, so it holds nothing.
 */
class RdPatchItemVersion : IPrintable {
    //companion

    companion object : IMarshaller<RdPatchItemVersion> {
        override val _type: KClass<RdPatchItemVersion> = RdPatchItemVersion::class
        override val id: RdId get() = RdId(5392090654983397444L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatchItemVersion  {
            return RdPatchItemVersion()
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchItemVersion)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class
    //hash code trait
    override fun hashCode(): Int = 0
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdPatchItemVersion ()")
    }
}
