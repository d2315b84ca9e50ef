/*
 * Marshals an Alt+Enter preview, which is the text before and after an item's change. The two
 * strings are written and read in the same order, and print shows them field by field.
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
 * What an Alt+Enter item changes: the lines it touches before and after.
 */
data class AltEnterMenuPreview (
    val originalText: String,
    val modifiedText: String
) : IPrintable {
    //companion

    companion object : IMarshaller<AltEnterMenuPreview> {
        override val _type: KClass<AltEnterMenuPreview> = AltEnterMenuPreview::class
        override val id: RdId get() = RdId(4412989730586021077L)

        /**
         * Reads originalText before modifiedText, the order write uses. Since both fields are
         * strings, swapping either side would show the change reversed and raise no error.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AltEnterMenuPreview {
            val originalText = buffer.readString()
            val modifiedText = buffer.readString()
            return AltEnterMenuPreview(originalText, modifiedText)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AltEnterMenuPreview) {
            buffer.writeString(value.originalText)
            buffer.writeString(value.modifiedText)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AltEnterMenuPreview (")
        // Each field is printed on its own line inside the indented block, and the closing
        // parenthesis comes after the block.
        printer.indent {
            print("originalText = "); originalText.print(printer); println()
            print("modifiedText = "); modifiedText.print(printer); println()
        }
        printer.print(")")
    }
}
