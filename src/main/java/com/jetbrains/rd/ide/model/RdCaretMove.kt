/*
 * Carries an editor's id and a caret offset; the companion marshaller writes and reads them in
 * that order.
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
 * The caret of an editor moved to an offset.
 */
data class RdCaretMove (
    val editorId: TextControlId,
    val offset: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<RdCaretMove> {
        override val _type: KClass<RdCaretMove> = RdCaretMove::class
        override val id: RdId get() = RdId(5961319313163346354L)

        /**
         * Hands the id to TextControlId's marshaller and then reads the offset as a plain Int, the
         * same order write follows.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCaretMove  {
            val editorId = TextControlId.read(ctx, buffer)
            val offset = buffer.readInt()
            return RdCaretMove(editorId, offset)
        }

        /**
         * Swapping these two writes without changing read would make the other side read the
         * offset's bytes as part of the editor id.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCaretMove)  {
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeInt(value.offset)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCaretMove (")
        printer.indent {
            print("editorId = "); editorId.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Builds toString from print through a single-line PrettyPrinter, so the indented layout
     * collapses onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
