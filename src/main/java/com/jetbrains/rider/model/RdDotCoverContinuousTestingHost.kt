/*
 * Exposes a bindable model made of two optional Boolean properties and a Boolean signal, each
 * registered as a named child so that binding the host also binds them. The companion marshaller
 * writes the host's RdId and then the three members in a fixed order, and read consumes that same
 * order to rebuild an instance carrying the same id. Printing and deep cloning walk the same three
 * members, so a new member has to be added to the constructor, the child list, print, deepClone,
 * read and write together.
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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDotCoverContinuousTestingHost private constructor(
    private val _enabled: RdOptionalProperty<Boolean>,
    private val _setEnabled: RdSignal<Boolean>,
    private val _restoreEnabled: RdOptionalProperty<Boolean>
) : RdBindableBase() {
    //constructor
    constructor() : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )

    //initializer
    init {
        // The flag is set on the two properties only, not on the signal.
        _enabled.optimizeNested = true
        _restoreEnabled.optimizeNested = true
    }

    init {
        // Each member must appear here to be bound along with the host, and the string is the name
        // it is registered under.
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("setEnabled" to _setEnabled)
        bindableChildren.add("restoreEnabled" to _restoreEnabled)
    }

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdDotCoverContinuousTestingHost (")
        printer.indent {
            print("enabled = "); _enabled.print(printer); println()
            print("setEnabled = "); _setEnabled.print(printer); println()
            print("restoreEnabled = "); _restoreEnabled.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone

    override fun deepClone(): RdDotCoverContinuousTestingHost {
        // Each member is cloned with deepClonePolymorphic, so the copy gets its own property and
        // signal objects instead of sharing the originals.
        return RdDotCoverContinuousTestingHost(
            _enabled.deepClonePolymorphic(),
            _setEnabled.deepClonePolymorphic(),
            _restoreEnabled.deepClonePolymorphic()
        )
    }
    companion object : IMarshaller<RdDotCoverContinuousTestingHost> {
        override val _type: KClass<RdDotCoverContinuousTestingHost> = RdDotCoverContinuousTestingHost::class
        override val id: RdId get() = RdId(8756899944869266006)

        @Suppress("UNUSED_PARAMETER")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverContinuousTestingHost {
            // The id comes first because write puts it first, and the members follow in write's
            // order, so a change to the order on one side must be made on the other.
            val _id = RdId.read(buffer)

            val _enabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _setEnabled = RdSignal.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _restoreEnabled = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _result = RdDotCoverContinuousTestingHost(_enabled, _setEnabled, _restoreEnabled)
            // withId gives the rebuilt host the id that the writer sent, not a new one.
            _result.withId(_id)
            return _result
        }


        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverContinuousTestingHost) {
            value.rdid.write(buffer)

            RdOptionalProperty.write(ctx, buffer, value._enabled)
            RdSignal.write(ctx, buffer, value._setEnabled)
            RdOptionalProperty.write(ctx, buffer, value._restoreEnabled)
        }


    }
    //fields
    val enabled: IOptProperty<Boolean> get() = _enabled
    /**
     * These public views expose the members through the reactive interfaces and keep the concrete
     * Rd types private.
     */
    val setEnabled: ISignal<Boolean> get() = _setEnabled
    val restoreEnabled: IOptProperty<Boolean> get() = _restoreEnabled
}
