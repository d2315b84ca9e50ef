/*
 * A patch step that carries a whole lookup at once: its Int id, the editor it opens in, the
 * completion items and a focus degree. The marshaller writes these four fields in order. The items
 * go as a list, each marshalled by CompletionItem, and the focus degree goes as an enum. read
 * rebuilds the fields in the same order. The lookupId shares its name and type with the field that
 * RdLookupTerminationRequest sends back.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A patch step by which the backend asks the frontend to show a lookup of these items in an
 * editor.
 */
data class RiderLookupCreateStep (
    val lookupId: Int,
    val editorId: TextControlId,
    val items: List<CompletionItem>,
    val focusDegree: FocusDegreeModel
) : RdPatchItem() {
    //companion

    companion object : IMarshaller<RiderLookupCreateStep> {
        override val _type: KClass<RiderLookupCreateStep> = RiderLookupCreateStep::class
        override val id: RdId get() = RdId(-1287572994541198519L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RiderLookupCreateStep  {
            val lookupId = buffer.readInt()
            val editorId = TextControlId.read(ctx, buffer)
            // Items keep their list order through the round trip, and an empty list reads back as
            // empty.
            val items = buffer.readList { CompletionItem.read(ctx, buffer) }
            // Both ends must share the same FocusDegreeModel constants, because readEnum rebuilds
            // the constant from what writeEnum stored.
            val focusDegree = buffer.readEnum<FocusDegreeModel>()
            return RiderLookupCreateStep(lookupId, editorId, items, focusDegree)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RiderLookupCreateStep)  {
            buffer.writeInt(value.lookupId)
            TextControlId.write(ctx, buffer, value.editorId)
            buffer.writeList(value.items) { CompletionItem.write(ctx, buffer, it) }
            buffer.writeEnum(value.focusDegree)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RiderLookupCreateStep (")
        printer.indent {
            print("lookupId = "); lookupId.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            print("items = "); items.print(printer); println()
            print("focusDegree = "); focusDegree.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
