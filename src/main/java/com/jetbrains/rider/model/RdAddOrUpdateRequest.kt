/*
 * A project-view request whose only content is one RdProjectModelItem. The companion marshals just
 * that item, equals and hashCode depend on it alone, and print and toString render it.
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
 * Adds a node, or updates the node with the same id.
 */
class RdAddOrUpdateRequest (
    val item: RdProjectModelItem
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdAddOrUpdateRequest> {
        override val _type: KClass<RdAddOrUpdateRequest> = RdAddOrUpdateRequest::class
        override val id: RdId get() = RdId(-3881023613069443411L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddOrUpdateRequest  {
            // Nothing comes before or after the item, so the request's wire form is exactly the
            // wire form of RdProjectModelItem.
            val item = RdProjectModelItem.read(ctx, buffer)
            return RdAddOrUpdateRequest(item)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddOrUpdateRequest)  {
            RdProjectModelItem.write(ctx, buffer, value.item)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime class must match, so an instance of any other RdProjectViewRequest
        // type never equals this one.
        if (other == null || other::class != this::class) return false
        
        other as RdAddOrUpdateRequest
        
        if (item != other.item) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field this is 0*31 + item.hashCode(), so the result is the item's own hash.
        __r = __r*31 + item.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAddOrUpdateRequest (")
        printer.indent {
            print("item = "); item.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through a single-line PrettyPrinter and reuses print for the text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
