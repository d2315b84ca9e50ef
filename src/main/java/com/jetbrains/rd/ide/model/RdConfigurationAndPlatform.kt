/*
 * Pairs a build configuration with a platform, both plain strings, and moves them across the wire
 * through the companion marshaller.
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
 * A build configuration of a solution and the platform it builds for, such as Debug and Any CPU.
 */
data class RdConfigurationAndPlatform (
    val configuration: String,
    val platform: String
) : IPrintable {
    //companion

    companion object : IMarshaller<RdConfigurationAndPlatform> {
        override val _type: KClass<RdConfigurationAndPlatform> = RdConfigurationAndPlatform::class
        override val id: RdId get() = RdId(3081458212305367212L)

        /**
         * Reads configuration first and then platform. For Debug and Any CPU, the buffer holds
         * "Debug" followed by "Any CPU", so reading them in the other order would swap the two
         * fields.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConfigurationAndPlatform  {
            val configuration = buffer.readString()
            val platform = buffer.readString()
            return RdConfigurationAndPlatform(configuration, platform)
        }

        /**
         * Writes in the order read expects, and neither string gets a null flag.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConfigurationAndPlatform)  {
            buffer.writeString(value.configuration)
            buffer.writeString(value.platform)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each field on its own indented line; toString comes from the data class, not from
        // this printer.
        printer.println("RdConfigurationAndPlatform (")
        printer.indent {
            print("configuration = "); configuration.print(printer); println()
            print("platform = "); platform.print(printer); println()
        }
        printer.print(")")
    }
}
