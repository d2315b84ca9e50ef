// Stand-in for the protocol framework's entities: signals, properties and calls that, once bound,
// send each change or request to the entity with the same id on the other side of the wire.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.IRdWireable
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

/** An entity that receives what its peer sends once it is bound. */
abstract class RdReactiveBase : RdBindableBase(), IRdWireable {
    /**
     * In this stub async is only stored and copied by deepClone, and nothing reads it, whereas in
     * the framework an async entity may be fired from threads other than the protocol's scheduler.
     */
    var async = false

    override fun init(lifetime: Lifetime) {
        protocol!!.wire.advise(lifetime, this)
    }

    protected fun send(write: (SerializationCtx, AbstractBuffer) -> Unit) {
        val protocol = protocol ?: return
        val ctx = serializationContext
        protocol.wire.send(rdid) { write(ctx, it) }
    }
}

class RdSignal<T>(val valueSerializer: ISerializer<T>) : RdReactiveBase(), IAsyncSignal<T> {
    private val signal = Signal<T>()

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = signal.advise(lifetime, handler)

    /** Handlers on this side hear the value, and so does the peer. */
    override fun fire(value: T) {
        bindValue(value, nextValueId.incrementAndGet().toString())
        signal.fire(value)
        send { ctx, buffer -> valueSerializer.write(ctx, buffer, value) }
    }

    override fun onWireReceived(buffer: AbstractBuffer) = signal.fire(valueSerializer.read(serializationContext, buffer).also { bindValue(it, "") })

    /** A model sent as a value is bound under the signal on both sides, under the id its sender gave it. */
    private fun bindValue(value: T, name: String) {
        val lifetime = bindLifetime ?: return
        if (value is RdBindableBase && !value.isBound) value.bind(lifetime, this, name)
    }

    override fun deepClone() = RdSignal(valueSerializer).also { it.async = async }

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>) =
            RdSignal(valueSerializer).withId(RdId.read(buffer))

        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSignal<*>) = value.rdid.write(buffer)

        private val nextValueId = AtomicLong()
    }
}

class RdProperty<T>(initial: T, val valueSerializer: ISerializer<T>) : RdReactiveBase(), IProperty<T> {
    private val property = Property(initial)
    private var setBeforeBind = false
    var optimizeNested = false

    override val change: ISource<T> get() = property.change

    override var value: T
        get() = property.value
        set(newValue) {
            if (property.value == newValue) return
            property.value = newValue
            if (!isBound) setBeforeBind = true
            send { ctx, buffer -> valueSerializer.write(ctx, buffer, newValue) }
        }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        if (setBeforeBind) send { ctx, buffer -> valueSerializer.write(ctx, buffer, value) }
    }

    override fun onWireReceived(buffer: AbstractBuffer) {
        property.value = valueSerializer.read(serializationContext, buffer)
    }

    override fun print(printer: PrettyPrinter) = value.print(printer)

    override fun deepClone() = RdProperty(value, valueSerializer).also { it.optimizeNested = optimizeNested }

    companion object {
        fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdProperty<T> {
            val id = RdId.read(buffer)
            return RdProperty(valueSerializer.read(ctx, buffer), valueSerializer).withId(id)
        }

        fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProperty<T>) {
            value.rdid.write(buffer)
            value.valueSerializer.write(ctx, buffer, value.value)
        }
    }
}

class RdOptionalProperty<T : Any>(val valueSerializer: ISerializer<T>) : RdReactiveBase(), IOptProperty<T> {
    private val property = OptProperty<T>()
    var optimizeNested = false

    override val change: ISource<T> get() = property.change
    override val valueOrNull: T? get() = property.valueOrNull

    override fun set(newValue: T) {
        if (property.valueOrNull == newValue) return
        property.set(newValue)
        send { ctx, buffer -> valueSerializer.write(ctx, buffer, newValue) }
    }

    override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)

    override fun init(lifetime: Lifetime) {
        super.init(lifetime)
        valueOrNull?.let { v -> send { ctx, buffer -> valueSerializer.write(ctx, buffer, v) } }
    }

    override fun onWireReceived(buffer: AbstractBuffer) = property.set(valueSerializer.read(serializationContext, buffer))

    override fun print(printer: PrettyPrinter) = valueOrNull.print(printer)

    override fun deepClone() = RdOptionalProperty(valueSerializer).also { c -> valueOrNull?.let { c.set(it) }; c.optimizeNested = optimizeNested }

    companion object {
        fun <T : Any> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdOptionalProperty<T> {
            val res = RdOptionalProperty(valueSerializer).withId(RdId.read(buffer))
            buffer.readNullable { valueSerializer.read(ctx, buffer) }?.let { res.set(it) }
            return res
        }

        fun <T : Any> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdOptionalProperty<T>) {
            value.rdid.write(buffer)
            buffer.writeNullable(value.valueOrNull) { value.valueSerializer.write(ctx, buffer, it) }
        }
    }
}

class RpcTimeouts(val errorAwaitTime: Long) {
    companion object {
        val default = RpcTimeouts(30_000)
    }
}

/** A task whose result is set once: a value, a fault or a cancellation. */
class RdTask<T> : IRdTask<T> {
    override val result = Property<RdTaskResult<T>?>(null)

    fun set(value: T) { result.value = RdTaskResult.Success(value) }
    /**
     * Only the exception's message is kept, or its toString when the message is null; the
     * framework's fault also carries the exception's type name and full text.
     */
    fun fault(e: Throwable) { result.value = RdTaskResult.Fault(e.message ?: e.toString()) }
    fun cancel() { result.value = RdTaskResult.Cancelled }

    companion object {
        fun <T> fromResult(value: T) = RdTask<T>().also { it.set(value) }
        fun <T> faulted(e: Throwable) = RdTask<T>().also { it.fault(e) }
    }
}

class RdCall<TReq, TRes>(val requestSzr: ISerializer<TReq>, val responseSzr: ISerializer<TRes>) : RdReactiveBase(), IRdCall<TReq, TRes> {
    private var handler: ((Lifetime, TReq) -> IRdTask<TRes>)? = null
    private val calls = HashMap<Long, RdTask<TRes>>()

    fun set(handler: (TReq) -> TRes) = set { _, req -> RdTask.fromResult(handler(req)) }

    fun set(handler: (Lifetime, TReq) -> IRdTask<TRes>) {
        this.handler = handler
    }

    /** The handler runs as a coroutine in [coroutineContext]; its value or exception answers. */
    fun setSuspend(coroutineContext: CoroutineContext = EmptyCoroutineContext, handler: suspend (Lifetime, TReq) -> TRes) = set { lifetime, req ->
        RdTask<TRes>().also { task ->
            CoroutineScope(coroutineContext).launch {
                try {
                    task.set(handler(lifetime, req))
                } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                    task.cancel()
                } catch (e: Throwable) {
                    task.fault(e)
                }
            }
        }
    }

    /**
     * The stub ignores responseScheduler: the result is set on whichever thread delivers the
     * answer, while the framework hands the result over on that scheduler.
     */
    override fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler?): IRdTask<TRes> {
        // As the framework's calls: one started on an ended lifetime or an unbound protocol is cancelled.
        if (!isBound || lifetime.isNotAlive) return RdTask<TRes>().also { it.cancel() }
        val task = RdTask<TRes>()
        val callId = nextCallId.incrementAndGet()
        synchronized(calls) { calls[callId] = task }
        // Ending the caller's lifetime only cancels the task on this side in this stub and sends
        // nothing to the peer, so the handler there keeps running, unlike the framework, which
        // passes the cancellation on to the handler's side.
        lifetime.onTermination { if (task.result.value == null) task.cancel() }
        send { ctx, buffer ->
            buffer.writeBoolean(true)
            buffer.writeLong(callId)
            requestSzr.write(ctx, buffer, request)
        }
        return task
    }

    override fun sync(request: TReq, timeouts: RpcTimeouts?): TRes {
        val task = start(Lifetime.Eternal, request)
        val done = CountDownLatch(1)
        task.result.advise(Lifetime.Eternal) { if (it != null) done.countDown() }
        val wait = (timeouts ?: RpcTimeouts.default).errorAwaitTime
        if (!done.await(wait, TimeUnit.MILLISECONDS)) throw TimeoutException("Call $rdid timed out after $wait ms")
        return task.result.value!!.unwrap()
    }

    override suspend fun startSuspending(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler?): TRes {
        val task = start(lifetime, request, responseScheduler)
        val result = suspendCancellableCoroutine<RdTaskResult<TRes>> { cont ->
            val adviseLifetime = Lifetime.define()
            cont.invokeOnCancellation { adviseLifetime.terminate() }
            task.result.advise(adviseLifetime) { res ->
                if (res != null && cont.isActive) {
                    cont.resume(res)
                }
            }
        }
        return result.unwrap()
    }

    /** Starts a request that lasts until its answer comes or the caller is cancelled. */
    suspend fun startSuspending(request: TReq): TRes = startSuspending(Lifetime.Eternal, request)

    override fun onWireReceived(buffer: AbstractBuffer) {
        val ctx = serializationContext
        val isRequest = buffer.readBoolean()
        val callId = buffer.readLong()
        if (isRequest) {
            val request = requestSzr.read(ctx, buffer)
            val handler = handler
            val task = try {
                // The handler is given the entity's bind lifetime rather than a lifetime for this
                // one call, so in this stub it does not end when the caller cancels, unlike the
                // framework's per-call lifetime.
                handler?.invoke(bindLifetime ?: Lifetime.Eternal, request) ?: RdTask.faulted(IllegalStateException("No handler for call $rdid"))
            } catch (e: Throwable) {
                RdTask.faulted(e)
            }
            task.result.advise(Lifetime.Eternal) { res -> if (res != null) respond(callId, res) }
        } else {
            val task = synchronized(calls) { calls.remove(callId) } ?: return
            when (buffer.readInt()) {
                0 -> task.set(responseSzr.read(ctx, buffer))
                1 -> task.cancel()
                else -> task.result.value = RdTaskResult.Fault(buffer.readString())
            }
        }
    }

    private fun respond(callId: Long, result: RdTaskResult<TRes>) = send { ctx, buffer ->
        buffer.writeBoolean(false)
        buffer.writeLong(callId)
        when (result) {
            is RdTaskResult.Success -> { buffer.writeInt(0); responseSzr.write(ctx, buffer, result.value) }
            is RdTaskResult.Cancelled -> buffer.writeInt(1)
            is RdTaskResult.Fault -> { buffer.writeInt(2); buffer.writeString(result.reasonMessage) }
        }
    }

    override fun print(printer: PrettyPrinter) = printer.print("RdCall ($rdid)")

    override fun deepClone() = RdCall(requestSzr, responseSzr).also { it.async = async }

    companion object {
        private val nextCallId = AtomicLong()

        fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer, requestSzr: ISerializer<TReq>, responseSzr: ISerializer<TRes>) =
            RdCall(requestSzr, responseSzr).withId(RdId.read(buffer))

        fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCall<*, *>) = value.rdid.write(buffer)
    }
}
