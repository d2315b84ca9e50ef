/*
 * Holds the target and link paths for creating a symbolic link as an immutable value that can
 * cross an rd protocol connection. The companion object is its marshaller: write puts sourcePath
 * and then linkPath into the buffer as strings, and read takes them back in that same order. The
 * print method renders both fields for debug output.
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
 * Arguments of symbolic link creation.
 * @param sourcePath Path of the symbolic link target
 * @param linkPath Path of the symbolic link being created
 */
data class SymLinkArg (
    val sourcePath: String,
    val linkPath: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SymLinkArg> {
        override val _type: KClass<SymLinkArg> = SymLinkArg::class
        override val id: RdId get() = RdId(17873695343621032L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SymLinkArg  {
            // The reads must follow the order that write emits the fields, because both are plain
            // strings; swapping them would silently exchange the target path and the link path.
            val sourcePath = buffer.readString()
            val linkPath = buffer.readString()
            return SymLinkArg(sourcePath, linkPath)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SymLinkArg)  {
            buffer.writeString(value.sourcePath)
            buffer.writeString(value.linkPath)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SymLinkArg (")
        printer.indent {
            print("sourcePath = "); sourcePath.print(printer); println()
            print("linkPath = "); linkPath.print(printer); println()
        }
        printer.print(")")
    }
}
