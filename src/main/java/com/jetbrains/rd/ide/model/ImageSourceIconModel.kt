/*
 * An IconModel subtype that names its icon by pack id and name id. The companion marshaller writes
 * the pack id, then the name id, and reads them in that order. The polymorphic icon reader in
 * FilterKindInfo reaches it by the RdId below.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * An icon of the backend's icon packs, by its pack and its name.
 */
data class ImageSourceIconModel (
    val iconPackStringId: String,
    val iconNameStringId: String
) : IconModel() {
    //companion

    companion object : IMarshaller<ImageSourceIconModel> {
        override val _type: KClass<ImageSourceIconModel> = ImageSourceIconModel::class
        override val id: RdId get() = RdId(6617512784529719734L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageSourceIconModel  {
            // Both ids are strings, so reading them in a different order than write would silently
            // swap pack and name.
            val iconPackStringId = buffer.readString()
            val iconNameStringId = buffer.readString()
            return ImageSourceIconModel(iconPackStringId, iconNameStringId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageSourceIconModel)  {
            buffer.writeString(value.iconPackStringId)
            buffer.writeString(value.iconNameStringId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ImageSourceIconModel (")
        printer.indent {
            print("iconPackStringId = "); iconPackStringId.print(printer); println()
            print("iconNameStringId = "); iconNameStringId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Single-line rendering through print, used wherever the icon is turned into a string.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
