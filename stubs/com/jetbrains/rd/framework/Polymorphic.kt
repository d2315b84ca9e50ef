// Stand-in for the protocol framework: values of an abstract model type. Each value is written
// with the id of its own class's marshaller (the class's companion), and read back through the
// marshaller registered under that id.
package com.jetbrains.rd.framework

/** The companion of an abstract model type. */
interface IAbstractDeclaration<T>

class AbstractPolymorphic<T : Any>(val declaration: IAbstractDeclaration<T>) : ISerializer<T> {
    @Suppress("UNCHECKED_CAST")
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T {
        val id = RdId.read(buffer)
        val marshaller = ctx.serializers.get(id) ?: throw IllegalStateException("No marshaller registered for id $id")
        return (marshaller as IMarshaller<T>).read(ctx, buffer)
    }

    @Suppress("UNCHECKED_CAST")
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
        val marshaller = value.javaClass.getField("Companion").get(null) as IMarshaller<T>
        marshaller.id.write(buffer)
        marshaller.write(ctx, buffer, value)
    }
}
