/*
 * Carries the arguments for a dotTrace SDK tree request as one immutable value and moves it across
 * an rd protocol connection. The companion object is the marshaller: read and write handle the
 * fields in one fixed order, with the nested filters delegated to the DotTraceSdkFilterParams
 * marshaller. equals and hashCode compare every field, so two argument sets with the same contents
 * count as equal. print gives a readable multi-line dump for logging.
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
 * Only snapshotPath and filters are required; every other field may be null, which the marshaller
 * keeps distinct from any real value.
 */
data class DotTraceSdkTreeArgs (
    val snapshotPath: String,
    val nodeId: Long?,
    val minOwnTimePercent: Double?,
    val minTotalTimePercent: Double?,
    val maxNodes: Int?,
    val mergeMode: String?,
    val format: String?,
    val filters: DotTraceSdkFilterParams,
    val confirmationStamp: String?
) : IPrintable {
    
    /**
     * The companion registers this type with rd through its id, so both ends of the connection
     * must agree on that id to pair the marshaller with this class.
     */
    companion object : IMarshaller<DotTraceSdkTreeArgs> {
        override val _type: KClass<DotTraceSdkTreeArgs> = DotTraceSdkTreeArgs::class
        override val id: RdId get() = RdId(-1039641641264254522)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DotTraceSdkTreeArgs  {
            val snapshotPath = buffer.readString()
            val nodeId = buffer.readNullable { buffer.readLong() }
            val minOwnTimePercent = buffer.readNullable { buffer.readDouble() }
            val minTotalTimePercent = buffer.readNullable { buffer.readDouble() }
            val maxNodes = buffer.readNullable { buffer.readInt() }
            val mergeMode = buffer.readNullable { buffer.readString() }
            val format = buffer.readNullable { buffer.readString() }
            // filters sits between format and confirmationStamp and is never null, so its own
            // marshaller runs unconditionally at this point.
            val filters = DotTraceSdkFilterParams.read(ctx, buffer)
            val confirmationStamp = buffer.readNullable { buffer.readString() }
            return DotTraceSdkTreeArgs(snapshotPath, nodeId, minOwnTimePercent, minTotalTimePercent, maxNodes, mergeMode, format, filters, confirmationStamp)
        }
        
        /**
         * Mirrors read step by step; each writeNullable must pair with a readNullable in the same
         * position on the receiving side.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DotTraceSdkTreeArgs)  {
            buffer.writeString(value.snapshotPath)
            buffer.writeNullable(value.nodeId) { buffer.writeLong(it) }
            buffer.writeNullable(value.minOwnTimePercent) { buffer.writeDouble(it) }
            buffer.writeNullable(value.minTotalTimePercent) { buffer.writeDouble(it) }
            buffer.writeNullable(value.maxNodes) { buffer.writeInt(it) }
            buffer.writeNullable(value.mergeMode) { buffer.writeString(it) }
            buffer.writeNullable(value.format) { buffer.writeString(it) }
            DotTraceSdkFilterParams.write(ctx, buffer, value.filters)
            buffer.writeNullable(value.confirmationStamp) { buffer.writeString(it) }
        }
        
        
    }
    /**
     * Checks the runtime class before the identity shortcut, then compares fields in declaration
     * order and stops at the first difference.
     */
    override fun equals(other: Any?): Boolean  {
        if (other == null || other::class != this::class) return false
        if (this === other) return true
        
        other as DotTraceSdkTreeArgs
        
        if  (snapshotPath != other.snapshotPath) return false
        if  (nodeId != other.nodeId) return false
        if  (minOwnTimePercent != other.minOwnTimePercent) return false
        if  (minTotalTimePercent != other.minTotalTimePercent) return false
        if  (maxNodes != other.maxNodes) return false
        if  (mergeMode != other.mergeMode) return false
        if  (format != other.format) return false
        if  (filters != other.filters) return false
        if  (confirmationStamp != other.confirmationStamp) return false
        
        return true
    }
    /**
     * Each step multiplies by 31 before adding, so a field's position affects the result, and a
     * null field adds 0 but still shifts the earlier ones. For example, two fields hashing to 1
     * and 2 give (0*31+1)*31+2 = 33.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + snapshotPath.hashCode()
        __r = __r*31 + if (nodeId != null) nodeId.hashCode() else 0
        __r = __r*31 + if (minOwnTimePercent != null) minOwnTimePercent.hashCode() else 0
        __r = __r*31 + if (minTotalTimePercent != null) minTotalTimePercent.hashCode() else 0
        __r = __r*31 + if (maxNodes != null) maxNodes.hashCode() else 0
        __r = __r*31 + if (mergeMode != null) mergeMode.hashCode() else 0
        __r = __r*31 + if (format != null) format.hashCode() else 0
        __r = __r*31 + filters.hashCode()
        __r = __r*31 + if (confirmationStamp != null) confirmationStamp.hashCode() else 0
        return __r
    }
    /**
     * Prints the header, then one indented line per field in declaration order; the closing
     * parenthesis has no trailing newline, so the caller decides what follows.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("DotTraceSdkTreeArgs (")
        printer.indent {
            print("snapshotPath = "); snapshotPath.print(printer); println()
            print("nodeId = "); nodeId.print(printer); println()
            print("minOwnTimePercent = "); minOwnTimePercent.print(printer); println()
            print("minTotalTimePercent = "); minTotalTimePercent.print(printer); println()
            print("maxNodes = "); maxNodes.print(printer); println()
            print("mergeMode = "); mergeMode.print(printer); println()
            print("format = "); format.print(printer); println()
            print("filters = "); filters.print(printer); println()
            print("confirmationStamp = "); confirmationStamp.print(printer); println()
        }
        printer.print(")")
    }
}
