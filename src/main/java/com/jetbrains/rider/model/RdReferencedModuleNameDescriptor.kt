/*
 * Describes a referenced-module node that carries only the three inherited fields: name, location
 * and loadChildrenLazily. The companion marshaller writes them in that order, with the location
 * handled polymorphically. Equality requires the exact same class, so a file or folder with
 * identical fields is never equal to one of these. print and toString render the same three
 * values.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The name of a module a project references.
 */
class RdReferencedModuleNameDescriptor (
    name: String,
    location: RdProjectModelItemLocation,
    loadChildrenLazily: Boolean
) : RdProjectModelItemDescriptor (
    name,
    location,
    loadChildrenLazily
) {
    //companion
    
    companion object : IMarshaller<RdReferencedModuleNameDescriptor> {
        override val _type: KClass<RdReferencedModuleNameDescriptor> = RdReferencedModuleNameDescriptor::class
        /**
         * The descriptor's polymorphic serializer uses this id to map incoming bytes to this
         * class.
         */
        override val id: RdId get() = RdId(1577960769301841103L)
        
        /**
         * There are no class-specific fields, so the byte layout here is just the base layout.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdReferencedModuleNameDescriptor  {
            val name = buffer.readString()
            // Fails if the location's concrete class has no registered marshaller.
            val location = __RdProjectModelItemLocationSerializer.read(ctx, buffer)
            val loadChildrenLazily = buffer.readBool()
            return RdReferencedModuleNameDescriptor(name, location, loadChildrenLazily)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdReferencedModuleNameDescriptor)  {
            buffer.writeString(value.name)
            __RdProjectModelItemLocationSerializer.write(ctx, buffer, value.location)
            buffer.writeBool(value.loadChildrenLazily)
        }
        
        private val __RdProjectModelItemLocationSerializer = AbstractPolymorphic(RdProjectModelItemLocation)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class matching matters most here, since other descriptor classes share all three
        // of these fields.
        if (other == null || other::class != this::class) return false
        
        other as RdReferencedModuleNameDescriptor
        
        if (name != other.name) return false
        if (location != other.location) return false
        if (loadChildrenLazily != other.loadChildrenLazily) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // With name hash h and location hash l, and loadChildrenLazily true, the JVM Boolean hash
        // of 1231 gives ((0*31 + h)*31 + l)*31 + 1231. If the flag is false, 1237 is added
        // instead.
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + location.hashCode()
        __r = __r*31 + loadChildrenLazily.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdReferencedModuleNameDescriptor (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("location = "); location.print(printer); println()
            print("loadChildrenLazily = "); loadChildrenLazily.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
