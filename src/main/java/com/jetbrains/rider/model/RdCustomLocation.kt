/*
 * A project-item location that carries an RdPath, and one of the subtypes read and written through
 * the polymorphic location serializer. Its companion marshals only the path, and equals, hashCode,
 * print and toString all depend on that path alone.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A node at a path of its own.
 */
class RdCustomLocation (
    val customLocation: RdPath
) : RdProjectModelItemLocation() {
    //companion
    
    companion object : IMarshaller<RdCustomLocation> {
        override val _type: KClass<RdCustomLocation> = RdCustomLocation::class
        override val id: RdId get() = RdId(-8531699129511414324L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdCustomLocation  {
            // The path is the whole payload, and it passes through RdPath's marshaller in both
            // directions.
            val customLocation = RdPath.read(ctx, buffer)
            return RdCustomLocation(customLocation)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCustomLocation)  {
            RdPath.write(ctx, buffer, value.customLocation)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Two locations are equal only when both are RdCustomLocation and their paths are equal.
        if (other == null || other::class != this::class) return false
        
        other as RdCustomLocation
        
        if (customLocation != other.customLocation) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Reduces to customLocation.hashCode(), since 0*31 adds nothing.
        __r = __r*31 + customLocation.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdCustomLocation (")
        printer.indent {
            // The path prints through its own print, indented under the header.
            print("customLocation = "); customLocation.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Gives the same text as print, on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
