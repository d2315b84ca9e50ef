/*
 * Carries two control id strings as an rd data constant, and its companion serves as both its
 * marshaller and its RdId holder. write puts enclosingControlId and then controlId, and read takes
 * them back in that order, so this order is the wire layout. Swapping it on one side only would
 * swap the two ids. print writes an indented block of both fields, and toString reuses it through
 * a single-line PrettyPrinter.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdDataConstant
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A backend UI control put into an action's data context: its id and its enclosing control's.
 */
data class BeControlConstant (
    val enclosingControlId: String,
    val controlId: String
) : RdDataConstant() {
    //companion

    companion object : IMarshaller<BeControlConstant> {
        override val _type: KClass<BeControlConstant> = BeControlConstant::class
        override val id: RdId get() = RdId(-5085674394984699433L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlConstant  {
            val enclosingControlId = buffer.readString()
            val controlId = buffer.readString()
            // The record is built by position, so the reads above must come in the constructor's
            // parameter order.
            return BeControlConstant(enclosingControlId, controlId)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlConstant)  {
            buffer.writeString(value.enclosingControlId)
            buffer.writeString(value.controlId)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeControlConstant (")
        printer.indent {
            print("enclosingControlId = "); enclosingControlId.print(printer); println()
            print("controlId = "); controlId.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
