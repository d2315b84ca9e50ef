/*
 * A location subtype with no data. The marshaller reads and writes nothing, so the meaning comes
 * from the subtype alone, and any two instances are equal.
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
 * A node on disk under its parent's folder, by its name.
 */
class RdNameLocation : RdProjectModelItemLocation() {
    //companion
    
    companion object : IMarshaller<RdNameLocation> {
        override val _type: KClass<RdNameLocation> = RdNameLocation::class
        override val id: RdId get() = RdId(2784249659845191438L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdNameLocation  {
            // Each read returns a new instance, which equals any other instance of this type.
            return RdNameLocation()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdNameLocation)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Passing the class check is enough, as there are no fields to compare.
        if (other == null || other::class != this::class) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // A constant 0 keeps hashCode consistent with equals, under which all instances are equal.
        return 0
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdNameLocation ()")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
