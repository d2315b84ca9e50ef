/*
 * A FindErrorsArgs subtype asking for problems at or above a minimum severity. Its companion
 * marshaller writes path from the base class, then textLength, then minSeverity, and reads them in
 * that order. toString comes from FindErrorsArgs, which renders this class's print on one line.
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
 * Asks for the problems of the file at [path], as the backend holds it, of [minSeverity] or
 * worse; [textLength] is the length of the text the frontend holds.
 */
class FindSemanticErrorsArgs (
    path: String,
    val textLength: Int,
    val minSeverity: BackendErrorSeverity
) : FindErrorsArgs (
    path
) {
    //companion

    companion object : IMarshaller<FindSemanticErrorsArgs> {
        override val _type: KClass<FindSemanticErrorsArgs> = FindSemanticErrorsArgs::class
        override val id: RdId get() = RdId(3349077416542630512L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FindSemanticErrorsArgs  {
            val path = buffer.readString()
            // Only the length of the frontend's text is sent, not the text itself, unlike
            // FindSyntaxErrorsArgs.
            val textLength = buffer.readInt()
            // Severities are ordered worst first, so a minSeverity of Warning asks for Error and
            // Warning but not Suggestion or Hint.
            val minSeverity = BackendErrorSeverity.marshaller.read(ctx, buffer)
            return FindSemanticErrorsArgs(path, textLength, minSeverity)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FindSemanticErrorsArgs)  {
            buffer.writeString(value.path)
            buffer.writeInt(value.textLength)
            BackendErrorSeverity.marshaller.write(ctx, buffer, value.minSeverity)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FindSemanticErrorsArgs (")
        printer.indent {
            print("path = "); path.print(printer); println()
            print("textLength = "); textLength.print(printer); println()
            print("minSeverity = "); minSeverity.print(printer); println()
        }
        printer.print(")")
    }
}
