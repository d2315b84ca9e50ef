/*
 * Carries a single frontend control id as an ActionTimestampModel subtype. Its companion
 * marshaller writes and reads that one string, and print drives the one-line toString.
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
 * Names the frontend component an action is performed on.
 */
data class ControlTimestampModel (
    val controlId: String
) : ActionTimestampModel() {
    //companion

    companion object : IMarshaller<ControlTimestampModel> {
        override val _type: KClass<ControlTimestampModel> = ControlTimestampModel::class
        override val id: RdId get() = RdId(-637363764244368123L)

        /**
         * The wire form is just the control id string, with no tag of its own; the RdId above is
         * what tells this marshaller apart from the others.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ControlTimestampModel  {
            val controlId = buffer.readString()
            return ControlTimestampModel(controlId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ControlTimestampModel)  {
            buffer.writeString(value.controlId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ControlTimestampModel (")
        printer.indent {
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Rendered through print on a single-line printer, so logs show the field name with its value.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
