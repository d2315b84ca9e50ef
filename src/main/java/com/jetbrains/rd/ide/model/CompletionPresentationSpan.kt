/*
 * Holds one styled piece of presented text, with a companion marshaller that writes the text, then
 * the font style, then the effect style, and reads them back in that order. The two styles travel
 * as enum constants through readEnum and writeEnum rather than through marshaller objects, since
 * FontStyle and EffectStyle define none.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A span of a completion item's presented name, with its styles.
 */
data class CompletionPresentationSpan (
    val text: String,
    val fontStyle: FontStyle,
    val effectStyle: EffectStyle
) : IPrintable {
    //companion

    companion object : IMarshaller<CompletionPresentationSpan> {
        override val _type: KClass<CompletionPresentationSpan> = CompletionPresentationSpan::class
        override val id: RdId get() = RdId(4281009121130792580L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionPresentationSpan  {
            val text = buffer.readString()
            // Both enums are sent by ordinal, so adding a constant to FontStyle or EffectStyle
            // anywhere but the end shifts what the other side reads. For example, Bold is 1 and
            // Strikeout is 2.
            val fontStyle = buffer.readEnum<FontStyle>()
            val effectStyle = buffer.readEnum<EffectStyle>()
            return CompletionPresentationSpan(text, fontStyle, effectStyle)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionPresentationSpan)  {
            buffer.writeString(value.text)
            buffer.writeEnum(value.fontStyle)
            buffer.writeEnum(value.effectStyle)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionPresentationSpan (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("fontStyle = "); fontStyle.print(printer); println()
            print("effectStyle = "); effectStyle.print(printer); println()
        }
        printer.print(")")
    }
}
