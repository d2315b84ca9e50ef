/*
 * Bundles the arguments for a timeline request on a snapshot and turns them to and from rd buffer
 * bytes through its companion marshaller. The arguments are a path, an optional bucket count,
 * interval strings, optional range bounds and format, nested filter parameters and an optional
 * confirmation stamp. Each nullable field goes on the wire as a presence boolean, with the value
 * following only when it is present. The nested DotTraceSdkFilterParams is handled by that type's
 * own read and write in the middle of the stream. read consumes fields in exactly the sequence
 * write emits them, so adding or moving a field means changing both together.
 */
package com.jetbrains.rider.model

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

data class DotTraceSdkTimelineArgs (
    val snapshotPath: String,
    val buckets: Int?,
    val filterIntervals: List<String>,
    val timeRangeStart: String?,
    val timeRangeEnd: String?,
    val format: String?,
    val filters: DotTraceSdkFilterParams,
    val confirmationStamp: String?
) : IPrintable {
    
    companion object : IMarshaller<DotTraceSdkTimelineArgs> {
        override val _type: KClass<DotTraceSdkTimelineArgs> = DotTraceSdkTimelineArgs::class
        override val id: RdId get() = RdId(3686946540490505065L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkTimelineArgs  {
            val snapshotPath = buffer.readString()
            // buckets follows its flag as an Int; for example, buckets = 10 is written as true and
            // then 10, while null is written as false alone.
            val buckets = if (buffer.readBoolean()) buffer.readInt() else null
            // filterIntervals is non-null, so an empty list round-trips as an empty list rather
            // than null.
            val filterIntervals = buffer.readList { buffer.readString() }
            val timeRangeStart = if (buffer.readBoolean()) buffer.readString() else null
            val timeRangeEnd = if (buffer.readBoolean()) buffer.readString() else null
            val format = if (buffer.readBoolean()) buffer.readString() else null
            // The filters are read inline at this position, so DotTraceSdkFilterParams must
            // consume exactly the bytes its write produced, or confirmationStamp after it is
            // misread.
            val filters = DotTraceSdkFilterParams.read(ctx, buffer)
            val confirmationStamp = if (buffer.readBoolean()) buffer.readString() else null
            return DotTraceSdkTimelineArgs(snapshotPath, buckets, filterIntervals, timeRangeStart, timeRangeEnd, format, filters, confirmationStamp)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkTimelineArgs)  {
            buffer.writeString(value.snapshotPath)
            // Each optional field mirrors read: a true flag plus the value, or a lone false for
            // null.
            value.buckets.let {if (it != null) {buffer.writeBoolean(true); buffer.writeInt(it)} else {buffer.writeBoolean(false);} }
            buffer.writeList(value.filterIntervals) { v -> buffer.writeString(v) }
            value.timeRangeStart.let {if (it != null) {buffer.writeBoolean(true); buffer.writeString(it)} else {buffer.writeBoolean(false);} }
            value.timeRangeEnd.let {if (it != null) {buffer.writeBoolean(true); buffer.writeString(it)} else {buffer.writeBoolean(false);} }
            value.format.let {if (it != null) {buffer.writeBoolean(true); buffer.writeString(it)} else {buffer.writeBoolean(false);} }
            // Written between format and confirmationStamp to keep the same position it has in
            // read.
            DotTraceSdkFilterParams.write(ctx, buffer, value.filters)
            value.confirmationStamp.let {if (it != null) {buffer.writeBoolean(true); buffer.writeString(it)} else {buffer.writeBoolean(false);} }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("DotTraceSdkTimelineArgs (")
        printer.indent {
            print("snapshotPath = "); snapshotPath.print(printer); println()
            print("buckets = "); buckets.print(printer); println()
            print("filterIntervals = "); filterIntervals.print(printer); println()
            print("timeRangeStart = "); timeRangeStart.print(printer); println()
            print("timeRangeEnd = "); timeRangeEnd.print(printer); println()
            print("format = "); format.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("confirmationStamp = "); confirmationStamp.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, leaving what follows to the
        // caller, such as an enclosing print block.
        printer.print(")")
    }
}
