/*
 * Marshals a preview's symbol data: a required key string followed by an optional search string.
 * Unlike the data classes beside it, this is a plain class, so it gets no field-wise equals,
 * hashCode or copy here.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A symbol found by a search, for its preview: the backend's key of the symbol and what the
 * search found it by.
 */
class RdSymbolDataForPreview (
    val symbolKey: String,
    val searchItemData: String?
) : RdDataForPreview() {
    //companion

    companion object : IMarshaller<RdSymbolDataForPreview> {
        override val _type: KClass<RdSymbolDataForPreview> = RdSymbolDataForPreview::class
        override val id: RdId get() = RdId(-3381992607720935413L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSymbolDataForPreview  {
            val symbolKey = buffer.readString()
            // readNullable and writeNullable record whether a value is present before the string
            // itself. A null searchItemData therefore reads back as null, not as some string.
            val searchItemData = buffer.readNullable { buffer.readString() }
            return RdSymbolDataForPreview(symbolKey, searchItemData)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSymbolDataForPreview)  {
            buffer.writeString(value.symbolKey)
            buffer.writeNullable(value.searchItemData) { buffer.writeString(it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSymbolDataForPreview (")
        printer.indent {
            print("symbolKey = "); symbolKey.print(printer); println()
            print("searchItemData = "); searchItemData.print(printer); println()
        }
        printer.print(")")
    }
}
