/*
 * Carries a file-structure node id as an ActionTimestampModel subtype. The companion marshaller
 * writes and reads it as one Int, and print backs the one-line toString.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Names the file-structure node an action is performed on.
 */
data class FileStructureTimestampModel (
    val nodeId: Int
) : ActionTimestampModel() {
    //companion

    companion object : IMarshaller<FileStructureTimestampModel> {
        override val _type: KClass<FileStructureTimestampModel> = FileStructureTimestampModel::class
        override val id: RdId get() = RdId(-3822746127935569181L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileStructureTimestampModel  {
            // nodeId is read as a plain Int with no range check, so any value the other side
            // wrote, negative ones included, comes back as it was.
            val nodeId = buffer.readInt()
            return FileStructureTimestampModel(nodeId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileStructureTimestampModel)  {
            buffer.writeInt(value.nodeId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileStructureTimestampModel (")
        printer.indent {
            print("nodeId = "); nodeId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Overrides the data class toString so logs use the same layout as print.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
