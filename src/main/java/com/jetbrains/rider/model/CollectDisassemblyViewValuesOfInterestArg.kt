/*
 * Marshals the argument of a disassembly-view query: which document, which offset in it, and the
 * current set of CPU flags. Fields are written and read in the same order. The document id goes
 * through RdDocumentId's own marshaller, and the flags travel as an enum set, so the reader
 * rebuilds an EnumSet of DisassemblyViewCpuFlags.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnumSet
import com.jetbrains.rd.framework.writeEnumSet
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.EnumSet
import kotlin.reflect.KClass

/**
 * Asks the backend what the instruction at an offset of a disassembly document touches, given the
 * flags as they are.
 */
data class CollectDisassemblyViewValuesOfInterestArg (
    val documentId: RdDocumentId,
    val offset: Int,
    val flags: EnumSet<DisassemblyViewCpuFlags>
) : IPrintable {
    //companion

    companion object : IMarshaller<CollectDisassemblyViewValuesOfInterestArg> {
        override val _type: KClass<CollectDisassemblyViewValuesOfInterestArg> = CollectDisassemblyViewValuesOfInterestArg::class
        override val id: RdId get() = RdId(-7819771264210769085L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CollectDisassemblyViewValuesOfInterestArg  {
            // The document id comes first in both read and write, so a change to its marshaller
            // shifts where the offset and flags that follow are read from.
            val documentId = RdDocumentId.read(ctx, buffer)
            val offset = buffer.readInt()
            // The enum type is named explicitly so that readEnumSet knows which constants to
            // rebuild the set from.
            val flags = buffer.readEnumSet<DisassemblyViewCpuFlags>()
            return CollectDisassemblyViewValuesOfInterestArg(documentId, offset, flags)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CollectDisassemblyViewValuesOfInterestArg)  {
            RdDocumentId.write(ctx, buffer, value.documentId)
            buffer.writeInt(value.offset)
            // The flags are written last, after the offset, which is the order read expects them
            // in.
            buffer.writeEnumSet(value.flags)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CollectDisassemblyViewValuesOfInterestArg (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("flags = "); flags.print(printer); println()
        }
        printer.print(")")
    }
}
