/*
 * Holds one boolean flag and sends it over the rd protocol as a single boolean. As a data class
 * its equality and hash depend only on that flag, so it has just two distinct values. print shows
 * the flag on an indented line.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * How the backend wants a root watched: with everything below it, or only its direct children.
 */
data class RdWatchRootInfo (
    val isRecursive: Boolean
) : IPrintable {
    //companion

    companion object : IMarshaller<RdWatchRootInfo> {
        override val _type: KClass<RdWatchRootInfo> = RdWatchRootInfo::class
        override val id: RdId get() = RdId(8170916245163120453L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdWatchRootInfo  {
            // The flag is the only field, so read consumes exactly one boolean.
            val isRecursive = buffer.readBoolean()
            return RdWatchRootInfo(isRecursive)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdWatchRootInfo)  {
            // This mirrors read: one boolean and nothing else.
            buffer.writeBoolean(value.isRecursive)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdWatchRootInfo (")
        printer.indent {
            print("isRecursive = "); isRecursive.print(printer); println()
        }
        printer.print(")")
    }
}
