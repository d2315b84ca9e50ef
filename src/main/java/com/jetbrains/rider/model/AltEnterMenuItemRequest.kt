/*
 * Marshals the request for a single Alt+Enter item: the whole document request followed by the
 * item's key. The preview and execute calls take it, so each of them carries the text and offset
 * again alongside the key.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One item of the Alt+Enter menu asked for by its key, with the document it was offered for.
 */
data class AltEnterMenuItemRequest (
    val request: AltEnterMenuRequest,
    val key: String
) : IPrintable {
    //companion

    companion object : IMarshaller<AltEnterMenuItemRequest> {
        override val _type: KClass<AltEnterMenuItemRequest> = AltEnterMenuItemRequest::class
        override val id: RdId get() = RdId(-811465329917346590L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AltEnterMenuItemRequest {
            // The nested request is read first, by its own marshaller, because write puts it
            // before the key; swapping the two would read the key's bytes as part of the request.
            val request = AltEnterMenuRequest.read(ctx, buffer)
            val key = buffer.readString()
            return AltEnterMenuItemRequest(request, key)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AltEnterMenuItemRequest) {
            AltEnterMenuRequest.write(ctx, buffer, value.request)
            buffer.writeString(value.key)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AltEnterMenuItemRequest (")
        // The nested request prints through its own print, so its fields appear indented one level
        // deeper.
        printer.indent {
            print("request = "); request.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
}
