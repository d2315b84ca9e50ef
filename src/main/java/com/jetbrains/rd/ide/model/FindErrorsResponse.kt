/*
 * Carries the result of an error check, a nullable list of BackendError values. The companion
 * marshaller wraps the list in a null flag and uses BackendError's own read and write for each
 * element.
 */
package com.jetbrains.rd.ide.model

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
 * The backend's answer to a check: the problems found, or null when it could not check the file.
 */
data class FindErrorsResponse (
    val errors: List<BackendError>?
) : IPrintable {
    //companion

    companion object : IMarshaller<FindErrorsResponse> {
        override val _type: KClass<FindErrorsResponse> = FindErrorsResponse::class
        override val id: RdId get() = RdId(-1458829920413520777L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FindErrorsResponse  {
            // readNullable first reads whether a value follows. Null means the backend could not
            // check the file, while an empty list means it checked and found nothing, and the two
            // must stay apart.
            val errors = buffer.readNullable { buffer.readList { BackendError.read(ctx, buffer) } }
            return FindErrorsResponse(errors)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FindErrorsResponse)  {
            // For null, writeNullable writes only the flag and skips the list entirely.
            buffer.writeNullable(value.errors) { buffer.writeList(it) { v -> BackendError.write(ctx, buffer, v) } }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FindErrorsResponse (")
        printer.indent {
            print("errors = "); errors.print(printer); println()
        }
        printer.print(")")
    }
}
