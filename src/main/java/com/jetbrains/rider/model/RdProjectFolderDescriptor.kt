/*
 * Describes a project folder node and converts it to and from the rd wire format. Compared with
 * the file descriptor, it has two more leading flags, allowsNonExistence and isAppDesigner, and no
 * build action. The companion's read and write handle the folder's own fields first and then name,
 * location and loadChildrenLazily. The location goes through a polymorphic serializer for
 * RdProjectModelItemLocation. equals, hashCode and print all cover the same nine values in the
 * same order.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A folder of a project.
 */
class RdProjectFolderDescriptor (
    val allowsNonExistence: Boolean,
    val isAppDesigner: Boolean,
    val isInternal: Boolean,
    val isLinked: Boolean,
    val sortKey: Int?,
    val userData: String?,
    name: String,
    location: RdProjectModelItemLocation,
    loadChildrenLazily: Boolean
) : RdProjectModelItemDescriptor (
    name,
    location,
    loadChildrenLazily
) {
    //companion
    
    companion object : IMarshaller<RdProjectFolderDescriptor> {
        override val _type: KClass<RdProjectFolderDescriptor> = RdProjectFolderDescriptor::class
        /**
         * This id is how the descriptor's polymorphic serializer tells a folder apart from the
         * other descriptor classes on the wire.
         */
        override val id: RdId get() = RdId(-3428379579663223016L)
        
        /**
         * The four Booleans come first, in the same order write uses; swapping two of them would
         * still parse but would silently exchange their values.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectFolderDescriptor  {
            val allowsNonExistence = buffer.readBool()
            val isAppDesigner = buffer.readBool()
            val isInternal = buffer.readBool()
            val isLinked = buffer.readBool()
            // A missing sort key reads back as null, not 0, so callers can tell "no key" from a
            // key of zero.
            val sortKey = buffer.readNullable { buffer.readInt() }
            val userData = buffer.readNullable { buffer.readString() }
            val name = buffer.readString()
            // The location's concrete class is chosen from the type id written ahead of it.
            val location = __RdProjectModelItemLocationSerializer.read(ctx, buffer)
            val loadChildrenLazily = buffer.readBool()
            // Constructor argument order matches the read order, with the inherited fields last.
            return RdProjectFolderDescriptor(allowsNonExistence, isAppDesigner, isInternal, isLinked, sortKey, userData, name, location, loadChildrenLazily)
        }
        
        /**
         * Any field added here must be added at the same position in read, or older and newer
         * peers misread each other.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectFolderDescriptor)  {
            buffer.writeBool(value.allowsNonExistence)
            buffer.writeBool(value.isAppDesigner)
            buffer.writeBool(value.isInternal)
            buffer.writeBool(value.isLinked)
            buffer.writeNullable(value.sortKey) { buffer.writeInt(it) }
            buffer.writeNullable(value.userData) { buffer.writeString(it) }
            buffer.writeString(value.name)
            __RdProjectModelItemLocationSerializer.write(ctx, buffer, value.location)
            buffer.writeBool(value.loadChildrenLazily)
        }
        
        private val __RdProjectModelItemLocationSerializer = AbstractPolymorphic(RdProjectModelItemLocation)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // A file descriptor whose shared fields match still does not equal a folder, because the
        // classes differ.
        if (other == null || other::class != this::class) return false
        
        other as RdProjectFolderDescriptor
        
        // Each field is compared in turn, and the first difference ends the check.
        if (allowsNonExistence != other.allowsNonExistence) return false
        if (isAppDesigner != other.isAppDesigner) return false
        if (isInternal != other.isInternal) return false
        if (isLinked != other.isLinked) return false
        if (sortKey != other.sortKey) return false
        if (userData != other.userData) return false
        if (name != other.name) return false
        if (location != other.location) return false
        if (loadChildrenLazily != other.loadChildrenLazily) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // With every Boolean false and both nullables null, the first six steps leave the hash
        // determined by those flags. Only name, location and loadChildrenLazily then distinguish
        // otherwise bare folders.
        var __r = 0
        __r = __r*31 + allowsNonExistence.hashCode()
        __r = __r*31 + isAppDesigner.hashCode()
        __r = __r*31 + isInternal.hashCode()
        __r = __r*31 + isLinked.hashCode()
        __r = __r*31 + (sortKey?.hashCode() ?: 0)
        __r = __r*31 + (userData?.hashCode() ?: 0)
        __r = __r*31 + name.hashCode()
        __r = __r*31 + location.hashCode()
        __r = __r*31 + loadChildrenLazily.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints a multi-line form by default; toString swaps in a single-line printer.
        printer.println("RdProjectFolderDescriptor (")
        printer.indent {
            print("allowsNonExistence = "); allowsNonExistence.print(printer); println()
            print("isAppDesigner = "); isAppDesigner.print(printer); println()
            print("isInternal = "); isInternal.print(printer); println()
            print("isLinked = "); isLinked.print(printer); println()
            print("sortKey = "); sortKey.print(printer); println()
            print("userData = "); userData.print(printer); println()
            print("name = "); name.print(printer); println()
            print("location = "); location.print(printer); println()
            print("loadChildrenLazily = "); loadChildrenLazily.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
