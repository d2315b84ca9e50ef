/*
 * Carries one coverage result as an immutable value: a percentage, a target framework string and
 * two lists of nested records. The companion marshaller writes the fields in declaration order and
 * reads them back in the same order. It hands each list element to the element type's own read or
 * write with the same context. No RdId is written, so instances travel as plain values, not as
 * bound entities.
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

/**
 * Because this is a data class, equality and hashing cover all four fields, with the two lists
 * compared element by element.
 */
data class RdDotCoverCoverageInfo (
    val coveragePercent: Int,
    val targetFramework: String,
    val coveringTests: List<RdDotCoverCoveringUnitTest>,
    val uncoveredRanges: List<RdDotCoverUncoveredRange>
) : IPrintable {

    companion object : IMarshaller<RdDotCoverCoverageInfo> {
        override val _type: KClass<RdDotCoverCoverageInfo> = RdDotCoverCoverageInfo::class
        override val id: RdId get() = RdId(358370033776590601)

        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverCoverageInfo {
            // Fields are read in the order write emits them: the int, the string, then the
            // covering tests list and the uncovered ranges list. Swapping any two of them would
            // misread the buffer.
            val coveragePercent = buffer.readInt()
            val targetFramework = buffer.readString()
            val coveringTests = buffer.readList { RdDotCoverCoveringUnitTest.read(ctx, buffer) }
            val uncoveredRanges = buffer.readList { RdDotCoverUncoveredRange.read(ctx, buffer) }
            return RdDotCoverCoverageInfo(coveragePercent, targetFramework, coveringTests, uncoveredRanges)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverCoverageInfo)  {
            // The list writers call each element type's own write for every item, so those types
            // control their part of the layout.
            buffer.writeInt(value.coveragePercent)
            buffer.writeString(value.targetFramework)
            buffer.writeList(value.coveringTests) { v -> RdDotCoverCoveringUnitTest.write(ctx, buffer, v) }
            buffer.writeList(value.uncoveredRanges) { v -> RdDotCoverUncoveredRange.write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDotCoverCoverageInfo (")
        printer.indent {
            // Each field goes on its own line inside the indented block, and the lists are printed
            // through the print extension.
            print("coveragePercent = "); coveragePercent.print(printer); println()
            print("targetFramework = "); targetFramework.print(printer); println()
            print("coveringTests = "); coveringTests.print(printer); println()
            print("uncoveredRanges = "); uncoveredRanges.print(printer); println()
        }
        printer.print(")")
    }
}
