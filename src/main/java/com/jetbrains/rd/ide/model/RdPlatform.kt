/*
 * Pairs an operating system with a processor architecture and marshals each as an enum, with os
 * before arch.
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
 * An environment's operating system and processor architecture.
 */
data class RdPlatform (
    val os: RdOs,
    val arch: RdArch
) : IPrintable {
    //companion

    companion object : IMarshaller<RdPlatform> {
        override val _type: KClass<RdPlatform> = RdPlatform::class
        override val id: RdId get() = RdId(2246690929098035446L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdPlatform  {
            // readEnum rebuilds the constant from what writeEnum stored. A change to the RdOs or
            // RdArch constants, such as a family added beside Windows, Linux and MacOs, must
            // therefore reach both ends together.
            val os = buffer.readEnum<RdOs>()
            val arch = buffer.readEnum<RdArch>()
            return RdPlatform(os, arch)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPlatform)  {
            buffer.writeEnum(value.os)
            buffer.writeEnum(value.arch)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdPlatform (")
        printer.indent {
            print("os = "); os.print(printer); println()
            print("arch = "); arch.print(printer); println()
        }
        printer.print(")")
    }
}
