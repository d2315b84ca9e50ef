/*
 * Holds a project-view request whose only data is an integer item id, sent as one int. Equality
 * compares the exact class and itemId. The hash is built from itemId alone, so requests for the
 * same item are equal and hash alike. print writes the item id on an indented line between the
 * header and the closing parenthesis.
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
 * Redraws a node in the views.
 */
class RdUpdateViewRequest (
    val itemId: Int
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdUpdateViewRequest> {
        override val _type: KClass<RdUpdateViewRequest> = RdUpdateViewRequest::class
        override val id: RdId get() = RdId(3357357195551156271L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUpdateViewRequest  {
            // The item id is the whole payload, so write and read exchange exactly one int.
            val itemId = buffer.readInt()
            return RdUpdateViewRequest(itemId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUpdateViewRequest)  {
            buffer.writeInt(value.itemId)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUpdateViewRequest
        
        // Two requests for the same item are equal whatever their identity.
        if (itemId != other.itemId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // From a start of zero the result is itemId.hashCode(), which is the Int itself, so itemId
        // 42 hashes to 42.
        __r = __r*31 + itemId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUpdateViewRequest (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Prints the request through a single-line printer so the item id fits on one log line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
