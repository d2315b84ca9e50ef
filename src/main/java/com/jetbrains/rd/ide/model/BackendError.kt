/*
 * Holds one problem report and its marshaller. write puts offset, text and severity into the
 * buffer in that order, and read takes them back in the same order. The severity goes through
 * BackendErrorSeverity's own marshaller, and FindErrorsResponse reads and writes lists of these.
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
 * A problem the backend found in a file: where it starts, what it says and how bad it is.
 */
data class BackendError (
    val offset: Int,
    val text: String,
    val severity: BackendErrorSeverity
) : IPrintable {
    //companion

    companion object : IMarshaller<BackendError> {
        override val _type: KClass<BackendError> = BackendError::class
        override val id: RdId get() = RdId(5528937311842214123L)

        /**
         * Fields must be read in the order write emits them: offset as Int, then text, then
         * severity. Swapping two calls would misread every later byte.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BackendError  {
            val offset = buffer.readInt()
            val text = buffer.readString()
            val severity = BackendErrorSeverity.marshaller.read(ctx, buffer)
            return BackendError(offset, text, severity)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BackendError)  {
            buffer.writeInt(value.offset)
            buffer.writeString(value.text)
            // Delegates to the enum's marshaller, so the severity takes whatever form that
            // marshaller writes.
            BackendErrorSeverity.marshaller.write(ctx, buffer, value.severity)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BackendError (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("text = "); text.print(printer); println()
            print("severity = "); severity.print(printer); println()
        }
        printer.print(")")
    }
}
