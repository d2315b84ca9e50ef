/*
 * Carries an action id and a list of timestamps as an RdRequest subtype, so it travels through
 * PatchEngineModel's polymorphic request call. Its companion reads and writes the string first and
 * then the list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Asks the backend to perform its action, with what the action was performed on.
 */
data class RdExecuteActionRequest (
    val actionId: String,
    val timestamps: List<ActionTimestampModel>
) : RdRequest() {
    //companion

    companion object : IMarshaller<RdExecuteActionRequest> {
        override val _type: KClass<RdExecuteActionRequest> = RdExecuteActionRequest::class
        override val id: RdId get() = RdId(-5997676303925084213L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExecuteActionRequest  {
            val actionId = buffer.readString()
            // readList takes the element count first and then reads that many entries. Each entry
            // goes through AbstractPolymorphic, so the type id in the buffer picks its concrete
            // timestamp kind. A count of zero gives an empty list.
            val timestamps = buffer.readList { AbstractPolymorphic(ActionTimestampModel).read(ctx, buffer) }
            return RdExecuteActionRequest(actionId, timestamps)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExecuteActionRequest)  {
            buffer.writeString(value.actionId)
            // Each element is written with its type id ahead of it, so every kind in the list
            // needs a registered marshaller on the reading side.
            buffer.writeList(value.timestamps) { AbstractPolymorphic(ActionTimestampModel).write(ctx, buffer, it) }
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdExecuteActionRequest (")
        printer.indent {
            print("actionId = "); actionId.print(printer); println()
            print("timestamps = "); timestamps.print(printer); println()
        }
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
