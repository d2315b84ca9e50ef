/*
 * Marshals Alt+Enter menu items for the protocol and prints them for debugging. Read and write
 * handle the same fields in the same order: key, text, then the sub-item list. Each sub-item goes
 * through this same marshaller, so a whole menu tree travels as one value.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An item of the Alt+Enter menu: the key the backend knows it by, its text, and the items of its
 * nested menu.
 */
data class AltEnterMenuItem (
    val key: String,
    val text: String,
    val subItems: List<AltEnterMenuItem>
) : IPrintable {
    //companion

    companion object : IMarshaller<AltEnterMenuItem> {
        override val _type: KClass<AltEnterMenuItem> = AltEnterMenuItem::class
        override val id: RdId get() = RdId(6190542316731760881L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AltEnterMenuItem {
            val key = buffer.readString()
            val text = buffer.readString()
            // Each element is read by this same read, so a nested menu comes back at whatever
            // depth it was written; the field order here must match write below.
            val subItems = buffer.readList { read(ctx, buffer) }
            return AltEnterMenuItem(key, text, subItems)
        }

        /**
         * Writes must stay in the order key, text, subItems, which is exactly what read expects;
         * changing one side without the other misreads every later field.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AltEnterMenuItem) {
            buffer.writeString(value.key)
            buffer.writeString(value.text)
            buffer.writeList(value.subItems) { v -> write(ctx, buffer, v) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AltEnterMenuItem (")
        // Inside indent the printer is the receiver, so print and println go to it, one field per
        // line.
        printer.indent {
            print("key = "); key.print(printer); println()
            print("text = "); text.print(printer); println()
            print("subItems = "); subItems.print(printer); println()
        }
        printer.print(")")
    }
}
