/*
 * Describes one filter kind of a completion lookup and moves it across the protocol. write puts
 * kind, displayName and order as plain values and then the icon, and read takes them back in that
 * order. The icon is an abstract IconModel, so both directions go through AbstractPolymorphic,
 * which lets each concrete icon class bring its own marshaller. CompletionItemsData carries lists
 * of these.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One kind of completion item the lookup can be filtered by: its bit, its name, its place
 * among the filter buttons, and its icon.
 */
data class FilterKindInfo (
    val kind: Int,
    val displayName: String,
    val order: Int,
    val icon: IconModel
) : IPrintable {
    //companion

    companion object : IMarshaller<FilterKindInfo> {
        override val _type: KClass<FilterKindInfo> = FilterKindInfo::class
        override val id: RdId get() = RdId(1938921057130212364L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FilterKindInfo  {
            val kind = buffer.readInt()
            val displayName = buffer.readString()
            val order = buffer.readInt()
            // The polymorphic reader picks the concrete icon's marshaller by the type id written
            // before it, so a FrontendIconModel or ImageSourceIconModel comes back as that class.
            // An icon subclass whose marshaller is not registered cannot be read.
            val icon = AbstractPolymorphic(IconModel).read(ctx, buffer)
            return FilterKindInfo(kind, displayName, order, icon)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FilterKindInfo)  {
            buffer.writeInt(value.kind)
            buffer.writeString(value.displayName)
            buffer.writeInt(value.order)
            AbstractPolymorphic(IconModel).write(ctx, buffer, value.icon)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FilterKindInfo (")
        printer.indent {
            print("kind = "); kind.print(printer); println()
            print("displayName = "); displayName.print(printer); println()
            print("order = "); order.print(printer); println()
            print("icon = "); icon.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
