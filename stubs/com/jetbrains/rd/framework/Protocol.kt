// Stand-in for the protocol framework's protocol and wire. Both sides live in this process: a wire
// hands each message, written to a byte array, to the entity with the same id on the other side,
// and keeps it until that entity is bound.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import kotlin.reflect.KClass

interface IRdDynamic {
    val protocol: IProtocol?
    val rdid: RdId
}

interface IRdWireable {
    val rdid: RdId
    fun onWireReceived(buffer: AbstractBuffer)
}

interface IWire {
    val connected: IPropertyView<Boolean>
    fun send(id: RdId, writer: (AbstractBuffer) -> Unit)
    fun advise(lifetime: Lifetime, entity: IRdWireable)
}

class InProcessWire private constructor() : IWire {
    private lateinit var other: InProcessWire
    override val connected = Property(false)
    private val entities = HashMap<RdId, IRdWireable>()
    private val pending = HashMap<RdId, MutableList<ByteArray>>()

    override fun send(id: RdId, writer: (AbstractBuffer) -> Unit) {
        val buffer = ByteArrayBuffer()
        writer(buffer)
        other.receive(id, buffer.toByteArray())
    }

    private fun receive(id: RdId, bytes: ByteArray) {
        val entity = synchronized(this) {
            entities[id] ?: return run { pending.getOrPut(id) { mutableListOf() }.add(bytes) }
        }
        entity.onWireReceived(ByteArrayBuffer.of(bytes))
    }

    override fun advise(lifetime: Lifetime, entity: IRdWireable) {
        val queued = synchronized(this) {
            entities[entity.rdid] = entity
            pending.remove(entity.rdid).orEmpty()
        }
        lifetime.onTermination { synchronized(this) { if (entities[entity.rdid] === entity) entities.remove(entity.rdid) } }
        queued.forEach { entity.onWireReceived(ByteArrayBuffer.of(it)) }
    }

    /** Ends the connection: both sides see connected turn false. */
    fun disconnect() {
        connected.value = false
        other.connected.value = false
    }

    companion object {
        /** Two connected ends, one for each side. */
        fun pair(): Pair<InProcessWire, InProcessWire> {
            val a = InProcessWire()
            val b = InProcessWire()
            a.other = b
            b.other = a
            a.connected.value = true
            b.connected.value = true
            return a to b
        }
    }
}

interface IProtocol : IRdDynamic {
    val name: String
    val wire: IWire
    val serializers: ISerializers
    val lifetime: Lifetime
    val scheduler: IScheduler

    /** The model of [clazz] bound at the protocol's root, created on the first request. */
    fun <T : RdBindableBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}

class Protocol(
    override val name: String,
    override val wire: IWire,
    override val lifetime: Lifetime,
    override val scheduler: IScheduler,
    override val serializers: ISerializers = Serializers()
) : IProtocol {
    /** A protocol over a wire to another process; [identity] says which side this one is. */
    constructor(name: String, serializers: ISerializers, identity: IIdentities, scheduler: IScheduler, wire: IWire, lifetime: Lifetime) :
        this(name, wire, lifetime, scheduler, serializers)

    override val protocol: IProtocol get() = this
    override val rdid = RdId(1)
    private val extensions = HashMap<KClass<*>, Any>()

    override fun <T : RdBindableBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T {
        var created: T? = null
        val res = synchronized(extensions) { extensions.getOrPut(clazz) { create().also { created = it } } }
        created?.bind(lifetime, this, clazz.simpleName!!)
        @Suppress("UNCHECKED_CAST")
        return res as T
    }
}

sealed class RdTaskResult<out T> {
    class Success<out T>(val value: T) : RdTaskResult<T>()
    object Cancelled : RdTaskResult<Nothing>()
    class Fault(val reasonMessage: String) : RdTaskResult<Nothing>()

    fun unwrap(): T = when (this) {
        is Success -> value
        is Cancelled -> throw java.util.concurrent.CancellationException("Call cancelled")
        is Fault -> throw RuntimeException(reasonMessage)
    }
}

interface IRdTask<out T> {
    val result: IPropertyView<RdTaskResult<T>?>
}

/** A remote call: a handler set on one side answers requests started on the other. */
interface IRdCall<in TReq, out TRes> {
    fun sync(request: TReq, timeouts: RpcTimeouts? = null): TRes
    fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler? = null): IRdTask<TRes>
    suspend fun startSuspending(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler? = null): TRes
}
