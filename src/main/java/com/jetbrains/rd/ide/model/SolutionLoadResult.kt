/*
 * Carries one result of the backend's solution start-up over the rd protocol and prints it for
 * logs. The companion marshaller writes the Boolean and then the Long, and read takes them back in
 * that same order. print puts each field on its own indented line between the opening and closing
 * lines.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * How the backend's full start-up of a solution went: without caches (cold) or with them, and how
 * many milliseconds it took.
 */
data class SolutionLoadResult (
    val isCold: Boolean,
    val fullStartupTime: Long
) : IPrintable {
    //companion

    companion object : IMarshaller<SolutionLoadResult> {
        override val _type: KClass<SolutionLoadResult> = SolutionLoadResult::class
        /**
         * A new RdId is built on each access, always with the same fixed value.
         */
        override val id: RdId get() = RdId(-2170637185921738423L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionLoadResult  {
            // The order here must mirror write: isCold first, then fullStartupTime. Swapping them
            // would read the Long's bytes as the Boolean.
            val isCold = buffer.readBool()
            val fullStartupTime = buffer.readLong()
            return SolutionLoadResult(isCold, fullStartupTime)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionLoadResult)  {
            buffer.writeBool(value.isCold)
            buffer.writeLong(value.fullStartupTime)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The multi-line form has the type name and an opening parenthesis, then one indented line
        // per field, then the closing parenthesis.
        printer.println("SolutionLoadResult (")
        printer.indent {
            print("isCold = "); isCold.print(printer); println()
            print("fullStartupTime = "); fullStartupTime.print(printer); println()
        }
        printer.print(")")
    }
}
