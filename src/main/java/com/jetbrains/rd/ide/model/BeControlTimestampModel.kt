/*
 * Carries a pair of control ids as an ActionTimestampModel subtype, with a companion marshaller
 * that turns it into bytes and back. read and write move both strings in a fixed order, and print
 * feeds toString, which gives a one-line form.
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
 * Names the backend UI control an action is performed on, inside its enclosing control.
 */
data class BeControlTimestampModel (
    val enclosingControlId: String,
    val controlId: String
) : ActionTimestampModel() {
    //companion

    companion object : IMarshaller<BeControlTimestampModel> {
        override val _type: KClass<BeControlTimestampModel> = BeControlTimestampModel::class
        override val id: RdId get() = RdId(-856167366533208079L)

        /**
         * Reads enclosingControlId first and controlId second, matching write. Both are strings,
         * so a swap here would raise no error and would only cross the two ids.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlTimestampModel  {
            val enclosingControlId = buffer.readString()
            val controlId = buffer.readString()
            return BeControlTimestampModel(enclosingControlId, controlId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlTimestampModel)  {
            buffer.writeString(value.enclosingControlId)
            buffer.writeString(value.controlId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeControlTimestampModel (")
        printer.indent {
            print("enclosingControlId = "); enclosingControlId.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Overrides the data class toString so the value prints through print, on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
