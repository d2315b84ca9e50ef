/*
 * Wraps a document id as a single Int, which the companion marshaller reads and writes with
 * nothing else in the buffer.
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
 * Names a document the backend and the frontend share.
 */
data class RdDocumentId (
    val documentId: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<RdDocumentId> {
        override val _type: KClass<RdDocumentId> = RdDocumentId::class
        override val id: RdId get() = RdId(-3749014261158144093L)

        /**
         * The Int travels as written, so any value, zero or negative included, comes back
         * unchanged, and this class gives none of them a special meaning.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentId  {
            val documentId = buffer.readInt()
            return RdDocumentId(documentId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentId)  {
            buffer.writeInt(value.documentId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the id indented; the data class supplies toString and equality over documentId.
        printer.println("RdDocumentId (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
}
