/*
 * Holds one string, the path the backend is given for opening, and marshals and prints it.
 * Solution keeps this type in an optional property and registers this marshaller in its companion.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * How the backend opens a solution: the solution file to load, or the folder to open as one.
 */
data class RdSolutionOpenStrategy (
    val solutionPath: String
) : IPrintable {
    //companion

    companion object : IMarshaller<RdSolutionOpenStrategy> {
        override val _type: KClass<RdSolutionOpenStrategy> = RdSolutionOpenStrategy::class
        override val id: RdId get() = RdId(-5212836270166451930L)

        /**
         * The type's own comment says this one string can name either a solution file or a folder.
         * Nothing here records which it is, so the receiver has to tell them apart.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionOpenStrategy  {
            val solutionPath = buffer.readString()
            return RdSolutionOpenStrategy(solutionPath)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionOpenStrategy)  {
            buffer.writeString(value.solutionPath)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSolutionOpenStrategy (")
        printer.indent {
            print("solutionPath = "); solutionPath.print(printer); println()
        }
        printer.print(")")
    }
}
