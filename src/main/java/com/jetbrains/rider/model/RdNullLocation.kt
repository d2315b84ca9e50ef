/*
 * A location subtype that holds nothing and writes nothing to the buffer, and every instance
 * equals every other.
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
 * A node that is not on disk.
 */
class RdNullLocation : RdProjectModelItemLocation() {
    //companion
    
    companion object : IMarshaller<RdNullLocation> {
        override val _type: KClass<RdNullLocation> = RdNullLocation::class
        override val id: RdId get() = RdId(8261657684473197624L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdNullLocation  {
            // There is nothing to consume, so read only constructs a new object.
            return RdNullLocation()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdNullLocation)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Any non-null object of this exact class is equal, including copies read separately.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fixed at 0 to match equals, so every instance lands in the same hash bucket.
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdNullLocation ()")
    }
    
    /**
     * The single-line form is the same text print writes.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
