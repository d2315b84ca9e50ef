/*
 * Bundles a document id, an offset and two strings into one value that cannot change, and the
 * companion marshaller writes it to an rd buffer and reads it back field by field. print renders
 * it for logs and debugging. As a data class it also gets equality, hashing and copy from the four
 * constructor properties.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Asks the backend for the size of a value's type at a position in a document.
 */
data class GetSizeOfArgs (
    val documentId: RdDocumentId,
    val offset: Int,
    val type: String,
    val expression: String
) : IPrintable {
    //companion

    companion object : IMarshaller<GetSizeOfArgs> {
        override val _type: KClass<GetSizeOfArgs> = GetSizeOfArgs::class
        override val id: RdId get() = RdId(813624546205875837L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GetSizeOfArgs  {
            // Fields are read in exactly the order write emits them: document id, offset, type,
            // expression. Changing either side alone shifts every later field.
            val documentId = RdDocumentId.read(ctx, buffer)
            val offset = buffer.readInt()
            val type = buffer.readString()
            val expression = buffer.readString()
            return GetSizeOfArgs(documentId, offset, type, expression)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GetSizeOfArgs)  {
            RdDocumentId.write(ctx, buffer, value.documentId)
            buffer.writeInt(value.offset)
            buffer.writeString(value.type)
            buffer.writeString(value.expression)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the header line, then one indented line per field, then the closing parenthesis
        // with no newline after it.
        printer.println("GetSizeOfArgs (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("offset = "); offset.print(printer); println()
            print("type = "); type.print(printer); println()
            print("expression = "); expression.print(printer); println()
        }
        printer.print(")")
    }
}
