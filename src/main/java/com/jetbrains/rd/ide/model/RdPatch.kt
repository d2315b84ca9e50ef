/*
 * Carries a described batch of frontend edits as two ordered lists, text changes and caret moves.
 * Each element is marshalled by its own type's marshaller. write emits the description, then every
 * text change, then every caret move, and read consumes them in that same order. If the two list
 * calls were swapped on either side, the caret moves would be read as text changes.
 */
package com.jetbrains.rd.ide.model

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

/**
 * What the frontend changed in one recorded session, for the backend to apply.
 */
data class RdPatch (
    val description: String,
    val textChanges: List<RdTextChange>,
    val caretMoves: List<RdCaretMove>
) : IPrintable {
    //companion

    companion object : IMarshaller<RdPatch> {
        override val _type: KClass<RdPatch> = RdPatch::class
        override val id: RdId get() = RdId(-8569276044907675179L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPatch  {
            val description = buffer.readString()
            // Element order in each list survives the round trip, so a receiver that applies the
            // changes in list order sees them as they were recorded.
            val textChanges = buffer.readList { RdTextChange.read(ctx, buffer) }
            val caretMoves = buffer.readList { RdCaretMove.read(ctx, buffer) }
            return RdPatch(description, textChanges, caretMoves)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatch)  {
            buffer.writeString(value.description)
            buffer.writeList(value.textChanges) { RdTextChange.write(ctx, buffer, it) }
            buffer.writeList(value.caretMoves) { RdCaretMove.write(ctx, buffer, it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPatch (")
        printer.indent {
            print("description = "); description.print(printer); println()
            print("textChanges = "); textChanges.print(printer); println()
            print("caretMoves = "); caretMoves.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
