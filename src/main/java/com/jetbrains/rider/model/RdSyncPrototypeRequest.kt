/*
 * Holds a project-view request that carries no data, just as RdSyncModelRequest does. Only the
 * class and its own type id differ. write emits no bytes, and read builds a new instance. Equality
 * holds between any two instances of this exact class, and every instance hashes to zero, so the
 * two methods stay consistent.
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
 * The model sent so far may be shown before the backend has caught up.
 */
class RdSyncPrototypeRequest : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdSyncPrototypeRequest> {
        override val _type: KClass<RdSyncPrototypeRequest> = RdSyncPrototypeRequest::class
        /**
         * The serializers know this type by this constant, which differs from the id of the other
         * empty requests beside it.
         */
        override val id: RdId get() = RdId(1187385434856157239L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSyncPrototypeRequest  {
            return RdSyncPrototypeRequest()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSyncPrototypeRequest)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        // With no fields, being the same class is enough to be equal.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdSyncPrototypeRequest ()")
    }
    
    /**
     * Runs print through a single-line printer, so the request appears on one line in logs and
     * debugger views.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
