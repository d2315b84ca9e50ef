/*
 * Pairs a path with the full text to write there. The companion marshaller writes the path and
 * then the text, and reads them back in the same order. FilesToSave serializes its list elements
 * through this same marshaller. print renders both fields inside an indented block.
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

data class FileToSave (
    val path: RdPath,
    val fullText: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FileToSave> {
        override val _type: KClass<FileToSave> = FileToSave::class
        /**
         * The getter builds a new RdId from the same fixed value on each access.
         */
        override val id: RdId get() = RdId(17516328072938407L)
        
        /**
         * The read order must mirror write: the path comes first, then the text. Swapping the
         * order would misread every buffer produced by write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileToSave  {
            val path = RdPath.read(ctx, buffer)
            val fullText = buffer.readString()
            return FileToSave(path, fullText)
        }
        
        /**
         * The path is written through RdPath's own marshaller, then the text as a string.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileToSave)  {
            RdPath.write(ctx, buffer, value.path)
            buffer.writeString(value.fullText)
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileToSave (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("fullText = "); fullText.print(printer); println()
        }
        printer.print(")")
    }
}
