/*
 * Marshals one recorded edit as four fields in order: the editor's id, an Int offset, the old text
 * and the new text. RdPatch carries lists of these edits. For example, startOffset 4, oldText "ab"
 * and newText "xyz" mean that offsets 4 and 5 of that editor's document were replaced by three
 * characters, so the text after them shifts right by one.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One edit of a document, made in an editor: the old text at the offset became the new text.
 */
data class RdTextChange (
    val editorId: TextControlId,
    val startOffset: Int,
    val oldText: String,
    val newText: String
) : IPrintable {
    //companion

    companion object : IMarshaller<RdTextChange> {
        override val _type: KClass<RdTextChange> = RdTextChange::class
        override val id: RdId get() = RdId(5093512130775210754L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTextChange  {
            // The editor id goes through TextControlId's own marshaller. It must be read first
            // because write puts it first.
            val editorId = TextControlId.read(ctx, buffer)
            val startOffset = buffer.readInt()
            val oldText = buffer.readString()
            val newText = buffer.readString()
            return RdTextChange(editorId, startOffset, oldText, newText)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextChange)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeInt(value.startOffset)
            buffer.writeString(value.oldText)
            buffer.writeString(value.newText)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTextChange (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("oldText = "); oldText.print(printer); println()
            print("newText = "); newText.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
