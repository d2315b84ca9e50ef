/*
 * Marshals one RdRequest subtype that carries a single Int, lookupId, through its companion, and
 * pretty-prints it; toString reuses that printer in single-line mode.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Tells the backend a lookup it asked for was closed with no item chosen.
 */
data class RdLookupTerminationRequest (
    val lookupId: Int
) : RdRequest() {
    //companion

    companion object : IMarshaller<RdLookupTerminationRequest> {
        override val _type: KClass<RdLookupTerminationRequest> = RdLookupTerminationRequest::class
        /**
         * The getter builds a new RdId on each access, but from the same constant. It is the key
         * that tells this subtype apart from the other RdRequest types on the wire.
         */
        override val id: RdId get() = RdId(8258926656331426242L)

        /**
         * Reads exactly what write stores, which is one Int.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdLookupTerminationRequest  {
            val lookupId = buffer.readInt()
            return RdLookupTerminationRequest(lookupId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdLookupTerminationRequest)  {
            buffer.writeInt(value.lookupId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdLookupTerminationRequest (")
        printer.indent {
            print("lookupId = "); lookupId.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
