package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The summary of a completion item, asked for by item id. Nothing in the tree reads or writes its
 * content, so it holds none.
 */
class LookupSummaryInfo : IPrintable {
    //companion

    companion object : IMarshaller<LookupSummaryInfo> {
        override val _type: KClass<LookupSummaryInfo> = LookupSummaryInfo::class
        override val id: RdId get() = RdId(-2205838177196339384L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = LookupSummaryInfo()

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LookupSummaryInfo) {}
    }
    //pretty print
    override fun print(printer: PrettyPrinter) = printer.print("LookupSummaryInfo ()")
}
