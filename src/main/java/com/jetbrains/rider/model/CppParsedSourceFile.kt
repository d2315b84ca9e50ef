/*
 * Wraps the nullable list of parsed variables for one source file, with an rd marshaller and a
 * pretty printer. write and read mirror each other. First comes a presence marker, then, if the
 * list is present, a count and each CppParsedVariable through its own marshaller. A null list and
 * an empty list stay distinct, both on the wire and under equals.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * What the backend's parse of a source file found; no variable list when the file could not be
 * read.
 */
data class CppParsedSourceFile (
    val parsedVariables: List<CppParsedVariable>?
) : IPrintable {
    //companion

    companion object : IMarshaller<CppParsedSourceFile> {
        override val _type: KClass<CppParsedSourceFile> = CppParsedSourceFile::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(3428539343650108972L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CppParsedSourceFile  {
            // readNullable first reads whether a value follows, and only then does readList read
            // the count and items, so null comes back as null rather than as an empty list.
            val parsedVariables = buffer.readNullable { buffer.readList { CppParsedVariable.read(ctx, buffer) } }
            return CppParsedSourceFile(parsedVariables)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CppParsedSourceFile)  {
            // The lambda runs only for a non-null list; the order of marker, then count, then
            // items must match read.
            buffer.writeNullable(value.parsedVariables) { list -> buffer.writeList(list) { v -> CppParsedVariable.write(ctx, buffer, v) } }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppParsedSourceFile (")
        printer.indent {
            print("parsedVariables = "); parsedVariables.print(printer); println()
        }
        printer.print(")")
    }
}
