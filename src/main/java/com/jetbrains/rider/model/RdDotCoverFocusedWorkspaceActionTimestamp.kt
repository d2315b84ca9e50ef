/*
 * Carries one workspace identifier as an action timestamp model that can be sent through the rd
 * protocol. The companion marshaller writes and reads only that string, so read has to consume
 * fields in exactly the order write emits them. Equality and hash code depend on workspaceId
 * alone, and toString reuses print with a single-line printer.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.ActionTimestampModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdDotCoverFocusedWorkspaceActionTimestamp (
    val workspaceId: String
) : ActionTimestampModel()
{
    //companion
    
    companion object : IMarshaller<RdDotCoverFocusedWorkspaceActionTimestamp> {
        override val _type: KClass<RdDotCoverFocusedWorkspaceActionTimestamp> = RdDotCoverFocusedWorkspaceActionTimestamp::class
        /**
         * A new RdId is built from the same constant on each access; both ends of the protocol
         * must use this value for a polymorphic payload to be matched to this marshaller.
         */
        override val id: RdId get() = RdId(-3557697088964694641)
        
        /**
         * Reads back the single string that write emitted; the ctx argument is unused because
         * there are no nested models.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverFocusedWorkspaceActionTimestamp  {
            val workspaceId = buffer.readString()
            return RdDotCoverFocusedWorkspaceActionTimestamp(workspaceId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverFocusedWorkspaceActionTimestamp)  {
            buffer.writeString(value.workspaceId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes rather than using an is-check means any other
        // ActionTimestampModel subclass is unequal, even with the same workspaceId.
        if (other == null || other::class != this::class) return false
        
        other as RdDotCoverFocusedWorkspaceActionTimestamp
        
        if (workspaceId != other.workspaceId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, this gives 0*31 + workspaceId.hashCode(), which is just the string's
        // hash and stays consistent with equals.
        __r = __r*31 + workspaceId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDotCoverFocusedWorkspaceActionTimestamp (")
        printer.indent {
            print("workspaceId = "); workspaceId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Calls print on a single-line printer, so the indented layout that print builds collapses
     * onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
