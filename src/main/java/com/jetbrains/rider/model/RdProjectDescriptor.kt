/*
 * Describes one project node with thirteen fields of its own plus name, location and
 * loadChildrenLazily, which are passed up to RdProjectModelItemDescriptor. The companion writes
 * all sixteen values in one fixed order, its own fields first and the inherited ones last, and
 * read takes them back in that same order. The location goes through a polymorphic serializer, so
 * any registered RdProjectModelItemLocation subtype can travel in it. equals, hashCode and print
 * all walk the same sixteen values in the same order.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import java.util.UUID
import kotlin.reflect.KClass

/**
 * A project of the solution.
 */
class RdProjectDescriptor (
    val baseDirectory: String?,
    val directoryBased: Boolean,
    val directoryName: String?,
    val excludedFromBuild: Boolean,
    val isDotNetCore: Boolean,
    val isModifiable: Boolean,
    val knownTargets: List<String>,
    val originalGuid: UUID,
    val originalName: String,
    val specificType: RdProjectType,
    val state: RdProjectState,
    val subcaption: String?,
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
    
    companion object : IMarshaller<RdProjectDescriptor> {
        override val _type: KClass<RdProjectDescriptor> = RdProjectDescriptor::class
        override val id: RdId get() = RdId(8258772313671944433L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectDescriptor  {
            // Nullable strings go through readNullable, which pairs with writeNullable on the
            // write side, so a null baseDirectory comes back as null.
            val baseDirectory = buffer.readNullable { buffer.readString() }
            val directoryBased = buffer.readBool()
            val directoryName = buffer.readNullable { buffer.readString() }
            val excludedFromBuild = buffer.readBool()
            val isDotNetCore = buffer.readBool()
            val isModifiable = buffer.readBool()
            val knownTargets = buffer.readList { buffer.readString() }
            // The UUID is rebuilt from two longs, most significant first, mirroring write.
            // Swapping the two reads would give a different GUID: bits written as (1, 2) would
            // come back as (2, 1).
            val originalGuid = UUID(buffer.readLong(), buffer.readLong())
            val originalName = buffer.readString()
            // The enum type is given explicitly, so readEnum knows which enum to decode here.
            val specificType = buffer.readEnum<RdProjectType>()
            val state = buffer.readEnum<RdProjectState>()
            val subcaption = buffer.readNullable { buffer.readString() }
            val userData = buffer.readNullable { buffer.readString() }
            // The three base-class values come last, matching write, and go into the constructor's
            // trailing parameters, which forward them to RdProjectModelItemDescriptor.
            val name = buffer.readString()
            val location = __RdProjectModelItemLocationSerializer.read(ctx, buffer)
            val loadChildrenLazily = buffer.readBool()
            return RdProjectDescriptor(baseDirectory, directoryBased, directoryName, excludedFromBuild, isDotNetCore, isModifiable, knownTargets, originalGuid, originalName, specificType, state, subcaption, userData, name, location, loadChildrenLazily)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectDescriptor)  {
            // write mirrors read step for step, so any field that is added, removed or moved must
            // change both methods together.
            buffer.writeNullable(value.baseDirectory) { buffer.writeString(it) }
            buffer.writeBool(value.directoryBased)
            buffer.writeNullable(value.directoryName) { buffer.writeString(it) }
            buffer.writeBool(value.excludedFromBuild)
            buffer.writeBool(value.isDotNetCore)
            buffer.writeBool(value.isModifiable)
            buffer.writeList(value.knownTargets) { buffer.writeString(it) }
            // Two writes on one line: the most significant bits first, then the least significant,
            // the order read expects.
            buffer.writeLong(value.originalGuid.mostSignificantBits); buffer.writeLong(value.originalGuid.leastSignificantBits)
            buffer.writeString(value.originalName)
            buffer.writeEnum(value.specificType)
            buffer.writeEnum(value.state)
            buffer.writeNullable(value.subcaption) { buffer.writeString(it) }
            buffer.writeNullable(value.userData) { buffer.writeString(it) }
            buffer.writeString(value.name)
            __RdProjectModelItemLocationSerializer.write(ctx, buffer, value.location)
            buffer.writeBool(value.loadChildrenLazily)
        }
        
        /**
         * One AbstractPolymorphic over the location base type is created once for the companion
         * and shared by read and write. It can handle only location subtypes whose marshallers are
         * registered, such as the three that ProjectModelView registers.
         */
        private val __RdProjectModelItemLocationSerializer = AbstractPolymorphic(RdProjectModelItemLocation)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact runtime class must match, so a descriptor of another class never equals this
        // one, even when the shared base fields agree.
        if (other == null || other::class != this::class) return false
        
        other as RdProjectDescriptor
        
        // Fields are compared one by one in declaration order. knownTargets and originalGuid
        // compare by content through their own equals, and two null strings count as equal.
        if (baseDirectory != other.baseDirectory) return false
        if (directoryBased != other.directoryBased) return false
        if (directoryName != other.directoryName) return false
        if (excludedFromBuild != other.excludedFromBuild) return false
        if (isDotNetCore != other.isDotNetCore) return false
        if (isModifiable != other.isModifiable) return false
        if (knownTargets != other.knownTargets) return false
        if (originalGuid != other.originalGuid) return false
        if (originalName != other.originalName) return false
        if (specificType != other.specificType) return false
        if (state != other.state) return false
        if (subcaption != other.subcaption) return false
        if (userData != other.userData) return false
        if (name != other.name) return false
        if (location != other.location) return false
        if (loadChildrenLazily != other.loadChildrenLazily) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A null string adds 0, which agrees with equals treating two nulls as equal. Each step
        // multiplies by 31 and adds, and Int overflow wraps. For example, with baseDirectory null
        // and directoryBased true, the first two steps give 0 and then 0*31 + 1231 = 1231, since
        // true hashes to 1231.
        __r = __r*31 + (baseDirectory?.hashCode() ?: 0)
        __r = __r*31 + directoryBased.hashCode()
        __r = __r*31 + (directoryName?.hashCode() ?: 0)
        __r = __r*31 + excludedFromBuild.hashCode()
        __r = __r*31 + isDotNetCore.hashCode()
        __r = __r*31 + isModifiable.hashCode()
        __r = __r*31 + knownTargets.hashCode()
        __r = __r*31 + originalGuid.hashCode()
        __r = __r*31 + originalName.hashCode()
        __r = __r*31 + specificType.hashCode()
        __r = __r*31 + state.hashCode()
        __r = __r*31 + (subcaption?.hashCode() ?: 0)
        __r = __r*31 + (userData?.hashCode() ?: 0)
        __r = __r*31 + name.hashCode()
        __r = __r*31 + location.hashCode()
        __r = __r*31 + loadChildrenLazily.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the sixteen values in the same order equals and write use, one per indented line.
        printer.println("RdProjectDescriptor (")
        printer.indent {
            print("baseDirectory = "); baseDirectory.print(printer); println()
            print("directoryBased = "); directoryBased.print(printer); println()
            print("directoryName = "); directoryName.print(printer); println()
            print("excludedFromBuild = "); excludedFromBuild.print(printer); println()
            print("isDotNetCore = "); isDotNetCore.print(printer); println()
            print("isModifiable = "); isModifiable.print(printer); println()
            print("knownTargets = "); knownTargets.print(printer); println()
            print("originalGuid = "); originalGuid.print(printer); println()
            print("originalName = "); originalName.print(printer); println()
            print("specificType = "); specificType.print(printer); println()
            print("state = "); state.print(printer); println()
            print("subcaption = "); subcaption.print(printer); println()
            print("userData = "); userData.print(printer); println()
            print("name = "); name.print(printer); println()
            print("location = "); location.print(printer); println()
            print("loadChildrenLazily = "); loadChildrenLazily.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders through a single-line printer, reusing print, so toString shows every field.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
