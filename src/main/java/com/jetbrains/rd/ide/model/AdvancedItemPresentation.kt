package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The richer presentation of a completion item, asked for by item id. Nothing in the tree reads or
 * writes its content, so it holds none.
 */
class AdvancedItemPresentation : IPrintable {
    //companion

    companion object : IMarshaller<AdvancedItemPresentation> {
        override val _type: KClass<AdvancedItemPresentation> = AdvancedItemPresentation::class
        override val id: RdId get() = RdId(4417290317462953015L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = AdvancedItemPresentation()

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AdvancedItemPresentation) {}
    }
    //pretty print
    override fun print(printer: PrettyPrinter) = printer.print("AdvancedItemPresentation ()")
}
