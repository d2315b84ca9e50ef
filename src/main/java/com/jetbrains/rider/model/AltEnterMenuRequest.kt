/*
 * Marshals the document an Alt+Enter menu is asked for: an optional file name, the full text and
 * the caret offset. The file name is the only field that may be null. It is therefore written
 * through writeNullable and read back through readNullable, while the text and offset are read and
 * written plainly.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A document as the Alt+Enter menu is asked for it: its file's name, its text and the caret offset.
 */
data class AltEnterMenuRequest (
    val fileName: String?,
    val text: String,
    val offset: Int
) : IPrintable {
    //companion

    companion object : IMarshaller<AltEnterMenuRequest> {
        override val _type: KClass<AltEnterMenuRequest> = AltEnterMenuRequest::class
        override val id: RdId get() = RdId(-3320863176391226115L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AltEnterMenuRequest {
            // readNullable pairs with the writeNullable in write; reading the name with a plain
            // readString would misread the text and offset after it.
            val fileName = buffer.readNullable { buffer.readString() }
            val text = buffer.readString()
            val offset = buffer.readInt()
            return AltEnterMenuRequest(fileName, text, offset)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AltEnterMenuRequest) {
            buffer.writeNullable(value.fileName) { buffer.writeString(it) }
            buffer.writeString(value.text)
            // The offset travels as an Int. BackendAltEnterActions takes it from the caret of the
            // same editor whose text is sent here, so it indexes into text.
            buffer.writeInt(value.offset)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AltEnterMenuRequest (")
        printer.indent {
            print("fileName = "); fileName.print(printer); println()
            print("text = "); text.print(printer); println()
            print("offset = "); offset.print(printer); println()
        }
        printer.print(")")
    }
}
