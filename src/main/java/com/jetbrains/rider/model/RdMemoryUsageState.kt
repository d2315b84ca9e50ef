/*
 * One snapshot of memory figures, held as three Longs and an Int in a data class, so snapshots
 * compare and hash by value. The companion writes the fields in declaration order and reads them
 * back in the same order, and print lays them out one per line.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The backend process's memory at one moment, in bytes, and the garbage collections it has run.
 */
data class RdMemoryUsageState (
    val workingSet: Long,
    val managedHeap: Long,
    val managedHeapUsed: Long,
    val gcCount: Int
) : IPrintable {

    companion object : IMarshaller<RdMemoryUsageState> {
        override val _type: KClass<RdMemoryUsageState> = RdMemoryUsageState::class
        override val id: RdId get() = RdId(-3392116617414562105L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMemoryUsageState {
            // The three Longs come first, in the order workingSet, managedHeap, managedHeapUsed,
            // followed by gcCount as an Int. Reading them in another order would quietly put one
            // figure into another field.
            val workingSet = buffer.readLong()
            val managedHeap = buffer.readLong()
            val managedHeapUsed = buffer.readLong()
            val gcCount = buffer.readInt()
            return RdMemoryUsageState(workingSet, managedHeap, managedHeapUsed, gcCount)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMemoryUsageState) {
            // Values are written as given: nothing checks for negative numbers or that
            // managedHeapUsed stays within managedHeap.
            buffer.writeLong(value.workingSet)
            buffer.writeLong(value.managedHeap)
            buffer.writeLong(value.managedHeapUsed)
            buffer.writeInt(value.gcCount)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdMemoryUsageState (")
        printer.indent {
            print("workingSet = "); workingSet.print(printer); println()
            print("managedHeap = "); managedHeap.print(printer); println()
            print("managedHeapUsed = "); managedHeapUsed.print(printer); println()
            print("gcCount = "); gcCount.print(printer); println()
        }
        printer.print(")")
    }
}
