/*
 * A bindable holder of one optional RdMemoryUsageState. Unlike the plain value types, its
 * marshaller writes the instance's rd id before the property, and read reattaches that id with
 * withId, so the object on the reading side carries the same id. The init block prepares the
 * property and registers it as a bindable child under the name state.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The backend's memory usage: state holds no value until the backend first reports it.
 */
class RdMemoryUsageIndicator private constructor(
    private val _state: RdOptionalProperty<RdMemoryUsageState>
) : RdBindableBase() {
    //companion

    companion object : IMarshaller<RdMemoryUsageIndicator> {
        override val _type: KClass<RdMemoryUsageIndicator> = RdMemoryUsageIndicator::class
        override val id: RdId get() = RdId(7712650190512291622L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdMemoryUsageIndicator {
            // The id is read first because write emits rdid ahead of the property. Reordering
            // either side breaks the pairing.
            val _id = RdId.read(buffer)
            val _state = RdOptionalProperty.read(ctx, buffer, RdMemoryUsageState)
            return RdMemoryUsageIndicator(_state).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdMemoryUsageIndicator) {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._state)
        }
    }
    //fields
    val state: IOptProperty<RdMemoryUsageState> get() = _state

    init {
        // Set before the property is added to bindableChildren, so it is in place before any
        // binding.
        _state.optimizeNested = true
        bindableChildren.add("state" to _state)
    }
    //secondary constructor
    constructor() : this(
        RdOptionalProperty<RdMemoryUsageState>(RdMemoryUsageState)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdMemoryUsageIndicator (")
        printer.indent {
            print("state = "); _state.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdMemoryUsageIndicator {
        // The clone is built without withId, so it does not take this instance's id.
        return RdMemoryUsageIndicator(
            _state.deepClonePolymorphic()
        )
    }
}
