/*
 * Wraps a workspace identifier as an RdDataConstant so it can travel through the rd protocol. The
 * companion marshaller round-trips the one string field, with read mirroring write. Equality, hash
 * code and printing consider only workspaceId.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdDataConstant
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdDotCoverFocusedWorkspaceDataConstant (
    val workspaceId: String
) : RdDataConstant()
{
    //companion
    
    companion object : IMarshaller<RdDotCoverFocusedWorkspaceDataConstant> {
        override val _type: KClass<RdDotCoverFocusedWorkspaceDataConstant> = RdDotCoverFocusedWorkspaceDataConstant::class
        /**
         * This constant is fixed, and each access wraps it in a new RdId; the other end must
         * register the same id for values of this type to deserialize.
         */
        override val id: RdId get() = RdId(6415739847345650111)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverFocusedWorkspaceDataConstant  {
            val workspaceId = buffer.readString()
            return RdDotCoverFocusedWorkspaceDataConstant(workspaceId)
        }
        
        /**
         * Writes only workspaceId, with no RdId, so instances carry no identity of their own and
         * are compared by value.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverFocusedWorkspaceDataConstant)  {
            buffer.writeString(value.workspaceId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class check, so another RdDataConstant subclass never counts as equal even
        // when its workspaceId matches.
        if (other == null || other::class != this::class) return false
        
        other as RdDotCoverFocusedWorkspaceDataConstant
        
        if (workspaceId != other.workspaceId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With __r starting at 0, the result equals workspaceId.hashCode(). Two instances with
        // equal ids therefore hash alike, as equals requires.
        __r = __r*31 + workspaceId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDotCoverFocusedWorkspaceDataConstant (")
        printer.indent {
            print("workspaceId = "); workspaceId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Passing a single-line printer to print joins the header, field and closing parenthesis into
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
