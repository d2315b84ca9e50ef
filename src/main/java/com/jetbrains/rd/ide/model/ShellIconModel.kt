/*
 * An IconModel that names its icon by a file extension string with the dot included, rather than
 * carrying image data itself. It marshals and prints that single string, and toString reuses the
 * printer in single-line mode.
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
 * The icon the shell shows for files with this extension, e.g. ".cs".
 */
data class ShellIconModel (
    val extensionWithDotStringId: String
) : IconModel() {
    //companion

    companion object : IMarshaller<ShellIconModel> {
        override val _type: KClass<ShellIconModel> = ShellIconModel::class
        override val id: RdId get() = RdId(-7290774083136609923L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ShellIconModel  {
            // The string passes through unchanged, so ".cs" reads back as ".cs". A value without
            // the leading dot is not corrected here.
            val extensionWithDotStringId = buffer.readString()
            return ShellIconModel(extensionWithDotStringId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ShellIconModel)  {
            buffer.writeString(value.extensionWithDotStringId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ShellIconModel (")
        printer.indent {
            print("extensionWithDotStringId = "); extensionWithDotStringId.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
