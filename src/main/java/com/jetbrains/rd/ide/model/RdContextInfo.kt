/*
 * Wraps one RdPlatform and hands its reading and writing to RdPlatform's own marshaller;
 * InteractionContextModel's getContextInfo answers with this type.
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
 * What the backend learns about an interaction context: the platform of its environment.
 */
data class RdContextInfo (
    val platform: RdPlatform
) : IPrintable {
    //companion

    companion object : IMarshaller<RdContextInfo> {
        override val _type: KClass<RdContextInfo> = RdContextInfo::class
        override val id: RdId get() = RdId(-1718289774149539269L)

        /**
         * The platform is the only thing in the buffer for this type, so a new field must be added
         * to both read and write at the same position.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdContextInfo  {
            val platform = RdPlatform.read(ctx, buffer)
            return RdContextInfo(platform)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdContextInfo)  {
            RdPlatform.write(ctx, buffer, value.platform)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the nested platform through its own print, indented under this one.
        printer.println("RdContextInfo (")
        printer.indent {
            print("platform = "); platform.print(printer); println()
        }
        printer.print(")")
    }
}
