/*
 * Holds an RdRequest with an optional completion item, an optional text patch, the id of the
 * target editor and an undo-history flag. The marshaller writes the four fields in the order they
 * are declared, putting a presence marker before each nullable one. read takes them back in the
 * same order. As a data class it gets equality, hashing and copy from all four fields. print gives
 * each field its own indented line.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.ItemCompletionData
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Completes the live template the backend showed a lookup for: the chosen item, or the text
 * change that chose it, in that editor.
 */
data class RiderLiveTemplateItemCompletionRequest (
    val data: ItemCompletionData?,
    val selectedPatch: RdPatch?,
    val textControlId: TextControlId,
    val resetUndoHistory: Boolean
) : RdRequest() {
    //companion

    companion object : IMarshaller<RiderLiveTemplateItemCompletionRequest> {
        override val _type: KClass<RiderLiveTemplateItemCompletionRequest> = RiderLiveTemplateItemCompletionRequest::class
        override val id: RdId get() = RdId(4148390207763668040L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RiderLiveTemplateItemCompletionRequest  {
            // readNullable reads the presence marker that writeNullable wrote and calls
            // ItemCompletionData.read only when a value follows. A null here therefore takes up
            // just the marker.
            val data = buffer.readNullable { ItemCompletionData.read(ctx, buffer) }
            // selectedPatch is optional in its own right, apart from data, so any combination of
            // the two may arrive, including both null.
            val selectedPatch = buffer.readNullable { RdPatch.read(ctx, buffer) }
            // The editor id cannot be null, so it is read without a marker, after the two optional
            // fields.
            val textControlId = TextControlId.read(ctx, buffer)
            val resetUndoHistory = buffer.readBoolean()
            return RiderLiveTemplateItemCompletionRequest(data, selectedPatch, textControlId, resetUndoHistory)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RiderLiveTemplateItemCompletionRequest)  {
            // Each nullable field is encoded on its own, and the code enforces no rule between
            // data and selectedPatch.
            buffer.writeNullable(value.data) { ItemCompletionData.write(ctx, buffer, it) }
            buffer.writeNullable(value.selectedPatch) { RdPatch.write(ctx, buffer, it) }
            TextControlId.write(ctx, buffer, value.textControlId)
            // The flag comes last, so read takes it as the final boolean.
            buffer.writeBoolean(value.resetUndoHistory)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RiderLiveTemplateItemCompletionRequest (")
        printer.indent {
            print("data = "); data.print(printer); println()
            print("selectedPatch = "); selectedPatch.print(printer); println()
            print("textControlId = "); textControlId.print(printer); println()
            print("resetUndoHistory = "); resetUndoHistory.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
