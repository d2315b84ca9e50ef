// Stand-in for the protocol framework's serializers and ids.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

interface ISerializer<T> {
    fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

/** The serializer of one model type, found by its id. */
interface IMarshaller<T : Any> : ISerializer<T> {
    val _type: KClass<T>
    val id: RdId
}

fun <T : Any> ISerializer<T>.nullable(): ISerializer<T?> {
    val inner = this
    return object : ISerializer<T?> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T? = buffer.readNullable { inner.read(ctx, buffer) }
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) =
            buffer.writeNullable(value) { inner.write(ctx, buffer, it) }
    }
}

fun <T> ISerializer<T>.list(): ISerializer<List<T>> {
    val inner = this
    return object : ISerializer<List<T>> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): List<T> = buffer.readList { inner.read(ctx, buffer) }
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: List<T>) =
            buffer.writeList(value) { inner.write(ctx, buffer, it) }
    }
}

object FrameworkMarshallers {
    private fun <T> of(read: AbstractBuffer.() -> T, write: AbstractBuffer.(T) -> Unit) = object : ISerializer<T> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = buffer.read()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = buffer.write(value)
    }

    val Void: ISerializer<Unit> = of({ }, { })
    val Bool: ISerializer<Boolean> = of(AbstractBuffer::readBoolean, AbstractBuffer::writeBoolean)
    val Int: ISerializer<Int> = of(AbstractBuffer::readInt, AbstractBuffer::writeInt)
    val Long: ISerializer<Long> = of(AbstractBuffer::readLong, AbstractBuffer::writeLong)
    val Double: ISerializer<Double> = of(AbstractBuffer::readDouble, AbstractBuffer::writeDouble)
    val String: ISerializer<String> = of(AbstractBuffer::readString, AbstractBuffer::writeString)
}

/** Names an entity on both sides: a child's id is its parent's id mixed with the child's name. */
data class RdId(val hash: Long) {
    val isNull: Boolean get() = hash == 0L

    fun mix(tail: String): RdId = RdId(tail.fold(hash * 1_000_003L + 7) { h, c -> h * 31 + c.code })

    fun write(buffer: AbstractBuffer) = buffer.writeLong(hash)

    override fun toString() = hash.toString()

    companion object {
        val Null = RdId(0)
        fun read(buffer: AbstractBuffer) = RdId(buffer.readLong())
    }
}

/** The marshallers a protocol knows, by id. */
interface ISerializers {
    fun register(serializer: IMarshaller<*>)
    fun get(id: RdId): IMarshaller<*>?
}

class Serializers : ISerializers {
    private val byId = HashMap<RdId, IMarshaller<*>>()

    constructor()

    /** Starts with the marshallers [provider] registers. */
    constructor(provider: com.jetbrains.rd.framework.base.ISerializersOwner) {
        provider.register(this)
    }

    override fun register(serializer: IMarshaller<*>) {
        // A second marshaller under an id that is already taken silently replaces the first in
        // this stub, whereas the framework's Serializers rejects a different type registered under
        // the same id.
        synchronized(byId) { byId[serializer.id] = serializer }
    }

    override fun get(id: RdId): IMarshaller<*>? = synchronized(byId) { byId[id] }
}

class SerializationCtx(val serializers: ISerializers)
