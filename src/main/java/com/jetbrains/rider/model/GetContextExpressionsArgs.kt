/*
 * Carries a document id and an Int offset into that document over the rd protocol. write puts the
 * document id first, through RdDocumentId's marshaller, and then the offset; read takes them back
 * in the same order. No check is made on the offset, so a negative or out-of-range value reaches
 * the other side unchanged.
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
 * Asks the backend for the expressions worth showing near a position in a document.
 */
data class GetContextExpressionsArgs (
    val documentId: RdDocumentId,
    val offset: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<GetContextExpressionsArgs> {
        override val _type: KClass<GetContextExpressionsArgs> = GetContextExpressionsArgs::class
        /**
         * Fixed wire identifier for this type; both sides must use the same value.
         */
        override val id: RdId get() = RdId(3667918931112906689L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): GetContextExpressionsArgs  {
            // Delegates to RdDocumentId's marshaller, which must consume exactly what its write
            // produced before the offset is read.
            val documentId = RdDocumentId.read(ctx, buffer)
            // The offset follows the document id because write puts it there.
            val offset = buffer.readInt()
            return GetContextExpressionsArgs(documentId, offset)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: GetContextExpressionsArgs)  {
            RdDocumentId.write(ctx, buffer, value.documentId)
            buffer.writeInt(value.offset)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("GetContextExpressionsArgs (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
}
