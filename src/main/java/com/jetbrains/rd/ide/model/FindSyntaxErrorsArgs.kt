/*
 * A FindErrorsArgs subtype that carries the whole text to check along with the path. The companion
 * marshaller writes path then text and reads them back in that order.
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
 * Asks for the syntax errors of [text], read as the file at [path].
 */
class FindSyntaxErrorsArgs (
    path: String,
    val text: String
) : FindErrorsArgs (
    path
) {
    //companion

    companion object : IMarshaller<FindSyntaxErrorsArgs> {
        override val _type: KClass<FindSyntaxErrorsArgs> = FindSyntaxErrorsArgs::class
        override val id: RdId get() = RdId(-6118720386611519842L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FindSyntaxErrorsArgs  {
            val path = buffer.readString()
            // path and text are both strings, so reading them in the wrong order would raise no
            // error and would only swap them.
            val text = buffer.readString()
            return FindSyntaxErrorsArgs(path, text)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FindSyntaxErrorsArgs)  {
            buffer.writeString(value.path)
            buffer.writeString(value.text)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Used by the toString inherited from FindErrorsArgs, which prints this on one line.
        printer.println("FindSyntaxErrorsArgs (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
}
