/*
 * Holds a project-view request whose only data is an integer cookie, sent as a single int.
 * Equality requires the exact class and the same cookie. The hash comes from the cookie alone. Two
 * requests with the same cookie therefore act as the same key in maps and sets.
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
 * Marks how far the backend has sent its changes.
 */
class RdUpdateCookieRequest (
    val cookie: Int
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdUpdateCookieRequest> {
        override val _type: KClass<RdUpdateCookieRequest> = RdUpdateCookieRequest::class
        override val id: RdId get() = RdId(-5757763313810287289L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUpdateCookieRequest  {
            // The single int is the whole payload, so any Int value, including a negative one or
            // zero, comes through unchanged.
            val cookie = buffer.readInt()
            return RdUpdateCookieRequest(cookie)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUpdateCookieRequest)  {
            buffer.writeInt(value.cookie)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdUpdateCookieRequest
        
        // The cookie is the only field, so this one check decides equality.
        if (cookie != other.cookie) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, this gives 0*31 + cookie.hashCode(), and an Int's hashCode is the
        // value itself, so cookie 7 hashes to 7.
        __r = __r*31 + cookie.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUpdateCookieRequest (")
        printer.indent {
            print("cookie = "); cookie.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Sends the multi-line print through a single-line printer so that logs show the cookie on one
     * line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
