/*
 * Carries the parameters for reading SDK events from a snapshot and converts them to and from an
 * rd wire buffer. The companion marshaller writes the six fields in declaration order and reads
 * them back in that same order. It hands the nested filter block to DotTraceSdkFilterParams. print
 * renders the same fields as an indented block for debug output.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Arguments for getting SDK events.
 */
data class DotTraceSdkEventsArgs(
    val snapshotPath: String,
    val eventTypes: List<String>,
    val maxEvents: Int?,
    val format: String?,
    val filters: DotTraceSdkFilterParams,
    val confirmationStamp: String?
) : IPrintable {
    companion object : IMarshaller<DotTraceSdkEventsArgs> {
        override val _type: KClass<DotTraceSdkEventsArgs> = DotTraceSdkEventsArgs::class
        
        /**
         * Fixed identifier the serialization context uses to match this marshaller to incoming
         * values, so a peer must use the same value.
         */
        override val id: RdId = RdId(-2971830447953655039L)
        
        /**
         * Constructor arguments are evaluated left to right, so each read consumes the buffer in
         * exactly the order write produced: path, event list, optional max count, optional format,
         * filters, optional stamp.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkEventsArgs {
            return DotTraceSdkEventsArgs(
                buffer.readString(),
                buffer.readList { buffer.readString() },
                buffer.readNullable { buffer.readInt() },
                buffer.readNullable { buffer.readString() },
                DotTraceSdkFilterParams.read(ctx, buffer),
                buffer.readNullable { buffer.readString() }
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkEventsArgs) {
            buffer.writeString(value.snapshotPath)
            buffer.writeList(value.eventTypes) { buffer.writeString(it) }
            // writeNullable writes a presence flag before the payload, so a null maxEvents writes
            // no int and readNullable returns null on the other side.
            buffer.writeNullable(value.maxEvents) { buffer.writeInt(it) }
            buffer.writeNullable(value.format) { buffer.writeString(it) }
            DotTraceSdkFilterParams.write(ctx, buffer, value.filters)
            buffer.writeNullable(value.confirmationStamp) { buffer.writeString(it) }
        }
    }
    
    override fun print(printer: PrettyPrinter) {
        printer.println("DotTraceSdkEventsArgs (")
        printer.indent {
            print("snapshotPath = "); snapshotPath.print(printer); println()
            print("eventTypes = "); eventTypes.print(printer); println()
            print("maxEvents = "); maxEvents.print(printer); println()
            print("format = "); format.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("confirmationStamp = "); confirmationStamp.print(printer); println()
        }
        printer.print(")")
    }
}
