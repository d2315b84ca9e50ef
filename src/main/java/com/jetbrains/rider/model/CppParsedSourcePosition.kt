/*
 * Holds one Int line number for a parsed declaration and moves it over the rd protocol as that
 * single Int, through the companion marshaller. The class adds no checks, so any Int, negative
 * ones included, round-trips unchanged.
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
 * Where a parsed declaration is; lines count from 1, and 0 means unknown.
 */
data class CppParsedSourcePosition (
    val lineInFile: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<CppParsedSourcePosition> {
        override val _type: KClass<CppParsedSourcePosition> = CppParsedSourcePosition::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(6643798475771155908L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppParsedSourcePosition  {
            // Reads only the single Int that write puts, so a field added on one side alone would
            // shift everything read after it.
            val lineInFile = buffer.readInt()
            return CppParsedSourcePosition(lineInFile)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppParsedSourcePosition)  {
            buffer.writeInt(value.lineInFile)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppParsedSourcePosition (")
        printer.indent {
            print("lineInFile = "); lineInFile.print(printer); println()
        }
        printer.print(")")
    }
}
