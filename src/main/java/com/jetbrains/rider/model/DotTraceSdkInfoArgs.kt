/*
 * Carries the arguments of a snapshot-info request across an rd protocol connection. The companion
 * marshaller writes the four fields in a fixed order and reads them back in the same order,
 * handing the nested filter block to DotTraceSdkFilterParams. print renders the same fields for
 * diagnostic output.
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

data class DotTraceSdkInfoArgs (
    val snapshotPath: String,
    val format: String?,
    val filters: DotTraceSdkFilterParams,
    val confirmationStamp: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DotTraceSdkInfoArgs> {
        override val _type: KClass<DotTraceSdkInfoArgs> = DotTraceSdkInfoArgs::class
        /**
         * Each access builds a new RdId from the same constant, so every instance of this type
         * reports one fixed wire identifier.
         */
        override val id: RdId get() = RdId(-1039641947415160106)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkInfoArgs  {
            // Fields must be read in exactly the order write emits them: string, nullable string,
            // filters, nullable string; changing one side alone shifts every later field.
            val snapshotPath = buffer.readString()
            // format is paired with writeNullable, so a null format comes back as null rather than
            // as a string.
            val format = buffer.readNullable { buffer.readString() }
            // The nested filters block is read in place by its own marshaller, between the two
            // nullable strings.
            val filters = DotTraceSdkFilterParams.read(ctx, buffer)
            val confirmationStamp = buffer.readNullable { buffer.readString() }
            return DotTraceSdkInfoArgs(snapshotPath, format, filters, confirmationStamp)
        }
        
        /**
         * Mirrors read step for step; any field added here needs the matching read at the same
         * position.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkInfoArgs)  {
            buffer.writeString(value.snapshotPath)
            buffer.writeNullable(value.format) { buffer.writeString(it) }
            DotTraceSdkFilterParams.write(ctx, buffer, value.filters)
            buffer.writeNullable(value.confirmationStamp) { buffer.writeString(it) }
        }
        
        
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DotTraceSdkInfoArgs (")
        // Inside indent, the bare print and println calls go to the printer, so each field appears
        // on its own indented line.
        printer.indent {
            print("snapshotPath = "); snapshotPath.print(printer); println()
            print("format = "); format.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("confirmationStamp = "); confirmationStamp.print(printer); println()
        }
        printer.print(")")
    }
}
