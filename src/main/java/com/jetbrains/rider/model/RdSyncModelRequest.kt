/*
 * Holds a project-view request that carries no data. The companion marshaller writes nothing, and
 * read returns a new instance. The type id is therefore all that tells this message apart from
 * others. Equality and hashing treat every instance as one value, so a set never holds more than
 * one of them.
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
 * The backend has sent the whole model; from now on changes come one by one.
 */
class RdSyncModelRequest : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdSyncModelRequest> {
        override val _type: KClass<RdSyncModelRequest> = RdSyncModelRequest::class
        /**
         * The id is a fixed constant that identifies this type to the serializers, so changing it
         * changes how the type is recognized on the wire.
         */
        override val id: RdId get() = RdId(-5424104304150091343L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSyncModelRequest  {
            return RdSyncModelRequest()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSyncModelRequest)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        // With no fields to compare, any two instances of this exact class are equal.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Zero for every instance, which agrees with equals calling all instances equal.
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdSyncModelRequest ()")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
