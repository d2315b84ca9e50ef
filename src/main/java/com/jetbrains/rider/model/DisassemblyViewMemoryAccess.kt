/*
 * Describes a memory operand as a segment override, optional base and index registers, an Int
 * scale and a Long displacement, and serializes it field by field. The two register fields go
 * through readNullable and writeNullable around DisassemblyViewRegister's marshaller. Each
 * therefore carries its own presence marker and can be absent independently of the other. The
 * class checks nothing: scale and displacement travel as given, and any combination of missing
 * registers round-trips.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A memory operand: `segment:[base + index*scale + displacement]`, each part optional.
 */
data class DisassemblyViewMemoryAccess (
    val segmentOverride: DisassemblyViewSegmentOverrides,
    val base: DisassemblyViewRegister?,
    val index: DisassemblyViewRegister?,
    val scale: Int,
    val displacement: Long
) : IPrintable {
    //companion

    companion object : IMarshaller<DisassemblyViewMemoryAccess> {
        override val _type: KClass<DisassemblyViewMemoryAccess> = DisassemblyViewMemoryAccess::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(5969161179476892218L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DisassemblyViewMemoryAccess  {
            // The segment override comes back from its ordinal, so the constant order of
            // DisassemblyViewSegmentOverrides is part of the format.
            val segmentOverride = buffer.readEnum<DisassemblyViewSegmentOverrides>()
            // base and index are read in this order, each after its own marker, so a missing base
            // alongside a present index still reads correctly.
            val base = buffer.readNullable { DisassemblyViewRegister.read(ctx, buffer) }
            val index = buffer.readNullable { DisassemblyViewRegister.read(ctx, buffer) }
            // scale is a plain Int with no range check, and it is present on the wire whether or
            // not index is.
            val scale = buffer.readInt()
            // Read as a Long, so a negative displacement, or one beyond Int range, survives the
            // round trip.
            val displacement = buffer.readLong()
            return DisassemblyViewMemoryAccess(segmentOverride, base, index, scale, displacement)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DisassemblyViewMemoryAccess)  {
            buffer.writeEnum(value.segmentOverride)
            // `it` is the non-null register; for null only the marker is written.
            buffer.writeNullable(value.base) { DisassemblyViewRegister.write(ctx, buffer, it) }
            buffer.writeNullable(value.index) { DisassemblyViewRegister.write(ctx, buffer, it) }
            buffer.writeInt(value.scale)
            buffer.writeLong(value.displacement)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DisassemblyViewMemoryAccess (")
        printer.indent {
            // Fields print in wire order, with null registers passed to print as they are.
            print("segmentOverride = "); segmentOverride.print(printer); println()
            print("base = "); base.print(printer); println()
            print("index = "); index.print(printer); println()
            print("scale = "); scale.print(printer); println()
            print("displacement = "); displacement.print(printer); println()
        }
        printer.print(")")
    }
}
