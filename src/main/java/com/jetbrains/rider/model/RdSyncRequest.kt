/*
 * Defines a sync request that is a bindable rd entity with its own RdId. It owns one signal,
 * ready, which fires without a value. The public constructor creates a fresh signal with the Void
 * marshaller. read and deepClone use the private one to supply a signal that was read from the
 * stream or cloned. Because the signal is registered in bindableChildren, it binds and unbinds
 * together with the request.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The backend asks the frontend to bring its watched roots up to date; ready fires once they are.
 */
class RdSyncRequest private constructor(
    private val _ready: RdSignal<Unit>
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<RdSyncRequest> {
        override val _type: KClass<RdSyncRequest> = RdSyncRequest::class
        override val id: RdId get() = RdId(-6311542370128713537L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSyncRequest  {
            // The entity id comes before the signal here because write puts it first, and a reader
            // using a different order would misread the stream.
            val _id = RdId.read(buffer)
            val _ready = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // withId gives the received request the sender's id, so both sides refer to the same
            // entity.
            return RdSyncRequest(_ready).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSyncRequest)  {
            value.rdid.write(buffer)
            // Writes the signal itself, not any value fired on it.
            RdSignal.write(ctx, buffer, value._ready)
        }
    }
    //fields
    val ready: ISignal<Unit> get() = _ready

    init {
        // The name "ready" is the key the signal is bound under as a child of this request.
        bindableChildren.add("ready" to _ready)
    }

    //secondary constructor
    constructor(): this(
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("RdSyncRequest ($rdid)")
    }
    //deepClone
    override fun deepClone(): RdSyncRequest   {
        // Unlike read, the clone is built without withId, so it does not take on this request's
        // rdid.
        return RdSyncRequest(
            _ready.deepClonePolymorphic()
        )
    }
}
