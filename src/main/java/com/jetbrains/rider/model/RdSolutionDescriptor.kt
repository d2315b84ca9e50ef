/*
 * Describes the solution node, the root of the project model, and converts it to and from the rd
 * wire format. On top of the inherited name, location and loadChildrenLazily, it carries an
 * optional filter file path, an isVirtual flag and a load state. The marshaller handles those
 * three first, then the inherited fields, using RdPath's own marshaller for the path and a
 * polymorphic serializer for the location. equals and hashCode cover all six values.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The solution: the root of the project model.
 */
class RdSolutionDescriptor (
    val filterFilePath: RdPath?,
    val isVirtual: Boolean,
    val state: RdSolutionState,
    name: String,
    location: RdProjectModelItemLocation,
    loadChildrenLazily: Boolean
) : RdProjectModelItemDescriptor (
    name,
    location,
    loadChildrenLazily
) {
    //companion
    
    companion object : IMarshaller<RdSolutionDescriptor> {
        override val _type: KClass<RdSolutionDescriptor> = RdSolutionDescriptor::class
        /**
         * The descriptor's polymorphic serializer relies on this id to recognize a solution among
         * descriptor classes.
         */
        override val id: RdId get() = RdId(-1509457273540090022L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionDescriptor  {
            // A presence flag precedes the path; when absent, filterFilePath is null and no RdPath
            // bytes follow.
            val filterFilePath = buffer.readNullable { RdPath.read(ctx, buffer) }
            val isVirtual = buffer.readBool()
            // readEnum reads back what writeEnum stored for state, so both sides must share the
            // same RdSolutionState constants.
            val state = buffer.readEnum<RdSolutionState>()
            val name = buffer.readString()
            // Must be read after name, since the write side writes the location after the name.
            val location = __RdProjectModelItemLocationSerializer.read(ctx, buffer)
            val loadChildrenLazily = buffer.readBool()
            return RdSolutionDescriptor(filterFilePath, isVirtual, state, name, location, loadChildrenLazily)
        }
        
        /**
         * The order here defines the byte layout read depends on.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionDescriptor)  {
            buffer.writeNullable(value.filterFilePath) { RdPath.write(ctx, buffer, it) }
            buffer.writeBool(value.isVirtual)
            buffer.writeEnum(value.state)
            buffer.writeString(value.name)
            __RdProjectModelItemLocationSerializer.write(ctx, buffer, value.location)
            buffer.writeBool(value.loadChildrenLazily)
        }
        
        private val __RdProjectModelItemLocationSerializer = AbstractPolymorphic(RdProjectModelItemLocation)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A project or folder descriptor with the same name and location is never equal to the
        // solution, because the classes differ.
        if (other == null || other::class != this::class) return false
        
        other as RdSolutionDescriptor
        
        if (filterFilePath != other.filterFilePath) return false
        if (isVirtual != other.isVirtual) return false
        if (state != other.state) return false
        if (name != other.name) return false
        if (location != other.location) return false
        if (loadChildrenLazily != other.loadChildrenLazily) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null filter path adds 0, so a solution without one hashes as though that term were
        // absent.
        __r = __r*31 + (filterFilePath?.hashCode() ?: 0)
        __r = __r*31 + isVirtual.hashCode()
        // The enum's hash is identity-based on the JVM, so it can differ between runs; hashes are
        // not meant to be stored or sent.
        __r = __r*31 + state.hashCode()
        __r = __r*31 + name.hashCode()
        __r = __r*31 + location.hashCode()
        __r = __r*31 + loadChildrenLazily.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSolutionDescriptor (")
        printer.indent {
            print("filterFilePath = "); filterFilePath.print(printer); println()
            print("isVirtual = "); isVirtual.print(printer); println()
            print("state = "); state.print(printer); println()
            print("name = "); name.print(printer); println()
            print("location = "); location.print(printer); println()
            print("loadChildrenLazily = "); loadChildrenLazily.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Built on print, so every field appears on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
