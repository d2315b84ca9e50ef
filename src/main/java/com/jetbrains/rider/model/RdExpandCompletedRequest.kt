/*
 * A project-view request that carries only an item id as an Int. The companion writes that one
 * Int, and equals, hashCode and print depend on it alone.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The children of a node that loads them lazily have all been sent.
 */
class RdExpandCompletedRequest (
    val itemId: Int
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdExpandCompletedRequest> {
        override val _type: KClass<RdExpandCompletedRequest> = RdExpandCompletedRequest::class
        override val id: RdId get() = RdId(585135223364038996L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExpandCompletedRequest  {
            // The whole payload is one Int, written and read with no other fields around it.
            val itemId = buffer.readInt()
            return RdExpandCompletedRequest(itemId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExpandCompletedRequest)  {
            buffer.writeInt(value.itemId)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only another RdExpandCompletedRequest with the same itemId counts as equal.
        if (other == null || other::class != this::class) return false
        
        other as RdExpandCompletedRequest
        
        if (itemId != other.itemId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // An Int hashes to its own value, so for itemId 42 the result is 0*31 + 42 = 42.
        __r = __r*31 + itemId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdExpandCompletedRequest (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Reuses print through a single-line printer, so toString and the printed form match.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
