/*
 * Holds the parameters for an SDK request against a snapshot that takes a format and a filter
 * block, and serializes them for rd transport. The companion marshaller writes path, optional
 * format, filters and optional stamp in that order and reads them back the same way. The filter
 * block is handled by DotTraceSdkFilterParams. print lists the same fields as an indented block.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Arguments for an SDK request on a snapshot with filter parameters.
 */
data class DotTraceSdkFiltersArgs(
    val snapshotPath: String,
    val format: String?,
    val filters: DotTraceSdkFilterParams,
    val confirmationStamp: String?
) : IPrintable {
    companion object : IMarshaller<DotTraceSdkFiltersArgs> {
        override val _type: KClass<DotTraceSdkFiltersArgs> = DotTraceSdkFiltersArgs::class
        
        override val id: RdId = RdId(107458517199832941L)
        
        /**
         * Read order must match write exactly; adding or reordering a field in one method but not
         * the other shifts every later value in the buffer.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkFiltersArgs {
            return DotTraceSdkFiltersArgs(
                buffer.readString(),
                buffer.readNullable { buffer.readString() },
                DotTraceSdkFilterParams.read(ctx, buffer),
                buffer.readNullable { buffer.readString() }
            )
        }
        
        /**
         * A null format or confirmationStamp is still written, as an absent flag, so the reader
         * stays aligned and reaches the filter block at the right offset.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkFiltersArgs) {
            buffer.writeString(value.snapshotPath)
            buffer.writeNullable(value.format) { buffer.writeString(it) }
            DotTraceSdkFilterParams.write(ctx, buffer, value.filters)
            buffer.writeNullable(value.confirmationStamp) { buffer.writeString(it) }
        }
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("DotTraceSdkFiltersArgs (")
        printer.indent {
            print("snapshotPath = "); snapshotPath.print(printer); println()
            print("format = "); format.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("confirmationStamp = "); confirmationStamp.print(printer); println()
        }
        printer.print(")")
    }
}
