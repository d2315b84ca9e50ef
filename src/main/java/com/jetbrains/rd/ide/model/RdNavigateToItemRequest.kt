/*
 * Marshals the request to open a goto result. It carries the goto kind that produced the item, the
 * item's Int id and a flag for search everywhere. The companion writes the three fields in a fixed
 * order and reads them back in that same order. print renders them one per line, and toString
 * reuses print in single-line mode.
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
 * Asks the backend to navigate to an item a goto search found.
 */
data class RdNavigateToItemRequest (
    val gotoKind: GotoKindEnumKey,
    val itemId: Int,
    val searchEverywhere: Boolean
) : RdRequest() {
    //companion

    companion object : IMarshaller<RdNavigateToItemRequest> {
        override val _type: KClass<RdNavigateToItemRequest> = RdNavigateToItemRequest::class
        override val id: RdId get() = RdId(5508798990460320552L)

        /**
         * Reads must follow the write order exactly: the kind, then the Int, then the Boolean. If
         * any two were swapped, every value after them would be misread.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdNavigateToItemRequest  {
            val gotoKind = GotoKindEnumKey.read(ctx, buffer)
            val itemId = buffer.readInt()
            val searchEverywhere = buffer.readBoolean()
            return RdNavigateToItemRequest(gotoKind, itemId, searchEverywhere)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdNavigateToItemRequest)  {
            GotoKindEnumKey.write(ctx, buffer, value.gotoKind)
            buffer.writeInt(value.itemId)
            buffer.writeBoolean(value.searchEverywhere)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdNavigateToItemRequest (")
        printer.indent {
            print("gotoKind = "); gotoKind.print(printer); println()
            print("itemId = "); itemId.print(printer); println()
            print("searchEverywhere = "); searchEverywhere.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
