/*
 * Identifies an editor that both sides share by a document id and an editor number, and sends it
 * over the rd protocol. The marshaller delegates the document id to RdDocumentId's own marshaller
 * and then writes the Int; read takes them back in the same order. print gives a multi-line form,
 * and toString uses the same printer in single-line mode.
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
 * Names an editor the backend and the frontend share: its document, and which of the
 * document's editors.
 */
data class TextControlId (
    val documentId: RdDocumentId,
    val editorId: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<TextControlId> {
        override val _type: KClass<TextControlId> = TextControlId::class
        override val id: RdId get() = RdId(-1539580665516069747L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextControlId  {
            // The document id goes through RdDocumentId's marshaller before the editor number, the
            // order write uses; reading them the other way round would misread the stream.
            val documentId = RdDocumentId.read(ctx, buffer)
            val editorId = buffer.readInt()
            return TextControlId(documentId, editorId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextControlId)  {
            RdDocumentId.write(ctx, buffer, value.documentId)
            buffer.writeInt(value.editorId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextControlId (")
        printer.indent {
            print("documentId = "); documentId.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Replaces the data class's generated toString, so the text matches print, flattened onto one
     * line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
