/*
 * Carries one Boolean fact about an action's target as an ActionTimestampModel subtype. The
 * companion marshaller turns it into bytes and back, and print backs toString, which renders it on
 * one line.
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
 * Says whether the file an action is performed on is hidden from AI tools.
 */
data class AiIgnoreTimestampModel (
    val isIgnored: Boolean
) : ActionTimestampModel() {
    //companion

    companion object : IMarshaller<AiIgnoreTimestampModel> {
        override val _type: KClass<AiIgnoreTimestampModel> = AiIgnoreTimestampModel::class
        /**
         * Identifies this marshaller among others; both sides must use the same value for this
         * type.
         */
        override val id: RdId get() = RdId(6549904936765338050L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AiIgnoreTimestampModel  {
            val isIgnored = buffer.readBoolean()
            return AiIgnoreTimestampModel(isIgnored)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AiIgnoreTimestampModel)  {
            buffer.writeBoolean(value.isIgnored)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AiIgnoreTimestampModel (")
        printer.indent {
            print("isIgnored = "); isIgnored.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
