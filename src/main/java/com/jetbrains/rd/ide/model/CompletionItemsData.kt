/*
 * Wraps the list of filter kinds a completion session's items can be filtered by. Its companion
 * marshaller writes the list through FilterKindInfo's own read and write. print shows the list for
 * debugging, and toString gives it on one line.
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
 * Items of a completion session as they come, light or full: the kinds they can be filtered by.
 */
data class CompletionItemsData (
    val filters: List<FilterKindInfo>
) : IPrintable {
    //companion

    companion object : IMarshaller<CompletionItemsData> {
        override val _type: KClass<CompletionItemsData> = CompletionItemsData::class
        override val id: RdId get() = RdId(-7355160342810361622L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionItemsData  {
            // readList reads the element count that writeList put first and then calls
            // FilterKindInfo.read that many times, so an empty list costs only the count.
            val filters = buffer.readList { FilterKindInfo.read(ctx, buffer) }
            return CompletionItemsData(filters)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionItemsData)  {
            // Each element goes through FilterKindInfo.write, which itself writes its icon
            // polymorphically.
            buffer.writeList(value.filters) { FilterKindInfo.write(ctx, buffer, it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionItemsData (")
        printer.indent {
            print("filters = "); filters.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
