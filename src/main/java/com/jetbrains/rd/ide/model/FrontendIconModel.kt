/*
 * An IconModel subtype that names its icon by resource path. Its companion marshaller writes and
 * reads the path as one string, and AbstractPolymorphic picks this marshaller when a
 * FilterKindInfo icon is of this class.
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
 * An icon shipped with a frontend plug-in, by its resource path.
 */
data class FrontendIconModel (
    val path: String
) : IconModel() {
    //companion

    companion object : IMarshaller<FrontendIconModel> {
        override val _type: KClass<FrontendIconModel> = FrontendIconModel::class
        /**
         * The type id the polymorphic reader uses to pick this marshaller. It must be the same on
         * both sides and differ from the ids of other IconModel subtypes.
         */
        override val id: RdId get() = RdId(-4616460623911310127L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FrontendIconModel  {
            val path = buffer.readString()
            return FrontendIconModel(path)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FrontendIconModel)  {
            buffer.writeString(value.path)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FrontendIconModel (")
        printer.indent {
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
