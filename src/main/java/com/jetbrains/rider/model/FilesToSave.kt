/*
 * Wraps a list of FileToSave entries so they travel as a single value. The companion marshaller
 * writes the list with writeList and delegates each element to FileToSave's marshaller; read
 * rebuilds the elements in the same order. An empty list goes through both paths like any other
 * list.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class FilesToSave (
    val files: List<FileToSave>
) : IPrintable {
    //companion
    
    companion object : IMarshaller<FilesToSave> {
        override val _type: KClass<FilesToSave> = FilesToSave::class
        override val id: RdId get() = RdId(543006197026139612L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilesToSave  {
            // readList calls the lambda once per stored element, so each FileToSave is read with
            // the same context and buffer in the order it was written.
            val files = buffer.readList { FileToSave.read(ctx, buffer) }
            return FilesToSave(files)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilesToSave)  {
            // Each element is written through FileToSave.write, which matches the reader used in
            // read above.
            buffer.writeList(value.files) { v -> FileToSave.write(ctx, buffer, v) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FilesToSave (")
        printer.indent {
            // The list is printed as a whole using its own print extension.
            print("files = "); files.print(printer); println()
        }
        printer.print(")")
    }
}
