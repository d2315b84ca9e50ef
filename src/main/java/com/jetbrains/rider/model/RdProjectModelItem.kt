/*
 * Places a descriptor in the project tree through an integer id and an optional parent id; a null
 * parent id marks the root. The marshaller writes the id, then the parent id behind a presence
 * flag, then the descriptor through the abstract type's polymorphic serializer. Because this is a
 * data class, equality and hashing come from the three properties. toString is overridden to use
 * print.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A node of the project model: its id, its parent's id (null at the root) and what it is.
 */
data class RdProjectModelItem (
    val id: Int,
    val parentId: Int?,
    val descriptor: RdProjectModelItemDescriptor
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdProjectModelItem> {
        override val _type: KClass<RdProjectModelItem> = RdProjectModelItem::class
        /**
         * This id lets the framework find this marshaller when an item arrives inside a
         * polymorphic or collection value.
         */
        override val id: RdId get() = RdId(8785356068037452444L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectModelItem  {
            val id = buffer.readInt()
            // A root node reads back with parentId null.
            val parentId = buffer.readNullable { buffer.readInt() }
            // The concrete descriptor class, such as file, folder or solution, is picked by the
            // type id stored before its fields. Each concrete descriptor class must be registered
            // for this read to succeed.
            val descriptor = __RdProjectModelItemDescriptorSerializer.read(ctx, buffer)
            return RdProjectModelItem(id, parentId, descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectModelItem)  {
            buffer.writeInt(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeInt(it) }
            __RdProjectModelItemDescriptorSerializer.write(ctx, buffer, value.descriptor)
        }
        
        /**
         * Shared by read and write; it resolves the descriptor's marshaller from its runtime class
         * when writing and from the type id when reading.
         */
        private val __RdProjectModelItemDescriptorSerializer = AbstractPolymorphic(RdProjectModelItemDescriptor)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProjectModelItem (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
