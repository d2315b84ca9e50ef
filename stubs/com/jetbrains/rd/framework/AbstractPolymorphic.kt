// Stand-in for the protocol framework's polymorphic serializer: a value of an abstract model
// crosses the wire as its concrete type's id followed by what that type's marshaller writes.
package com.jetbrains.rd.framework

/** What an abstract model's companion is, so a polymorphic serializer can be made for it. */
interface IAbstractDeclaration<T>

class AbstractPolymorphic<T : Any>(val declaration: IAbstractDeclaration<T>) : ISerializer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T {
        val id = RdId.read(buffer)
        val marshaller = ctx.serializers.get(id) ?: throw IllegalStateException("No marshaller registered for type id $id")
        return marshaller.read(ctx, buffer) as T
    }

    @Suppress("UNCHECKED_CAST")
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
        // A concrete model's companion object is its marshaller.
        val marshaller = value.javaClass.getDeclaredField("Companion").get(null) as IMarshaller<T>
        marshaller.id.write(buffer)
        marshaller.write(ctx, buffer, value)
    }
}
