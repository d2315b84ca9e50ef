/*
 * Pairs a path with an RdDeltaType. The companion writes the path first and the type second, and
 * read takes them back in that order. As a data class it gets equality, hashing, copy and
 * destructuring from these two properties.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One change of the file system: the path and what happened to it.
 */
data class RdDelta (
    val path: RdPath,
    val type: RdDeltaType
) : IPrintable {
    //companion

    companion object : IMarshaller<RdDelta> {
        override val _type: KClass<RdDelta> = RdDelta::class
        override val id: RdId get() = RdId(5470365217938052866L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDelta  {
            val path = RdPath.read(ctx, buffer)
            // The type goes through RdDeltaType.marshaller because the enum keeps its marshaller
            // in a companion property, not in the companion itself.
            val type = RdDeltaType.marshaller.read(ctx, buffer)
            return RdDelta(path, type)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDelta)  {
            RdPath.write(ctx, buffer, value.path)
            RdDeltaType.marshaller.write(ctx, buffer, value.type)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each field on its own indented line.
        printer.println("RdDelta (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("type = "); type.print(printer); println()
        }
        printer.print(")")
    }
}
