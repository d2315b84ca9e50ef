/*
 * Identifies a completion session by an int id and a CompletionSessionKind, as a bindable model
 * value. Its companion marshaller writes the rd id, then the int, then the enum, and read takes
 * them back in the same order and reattaches the rd id. print and deepClone cover the same two
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CompletionSessionId (
    val id: Int,
    val kind: CompletionSessionKind
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CompletionSessionId> {
        override val _type: KClass<CompletionSessionId> = CompletionSessionId::class
        /**
         * Fixed type id that both peers must share for this marshaller to be chosen.
         */
        override val id: RdId get() = RdId(-3491793011326467390)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionSessionId  {
            val _id = RdId.read(buffer)
            val id = buffer.readInt()
            // The enum follows the int, matching the order write uses; reading them the other way
            // round would misread the buffer.
            val kind = buffer.readEnum<CompletionSessionKind>()
            // withId keeps the rd id that came off the wire.
            return CompletionSessionId(id, kind).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionSessionId)  {
            value.rdid.write(buffer)
            buffer.writeInt(value.id)
            buffer.writeEnum(value.kind)
        }
        
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CompletionSessionId (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("kind = "); kind.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionSessionId   {
        // id is an Int and kind an enum value, both immutable, so they are passed straight
        // through; the copy does not take this object's rd id.
        return CompletionSessionId(
            id,
            kind
        )
    }
}
