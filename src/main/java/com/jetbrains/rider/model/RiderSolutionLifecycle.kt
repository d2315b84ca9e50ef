/*
 * Defines an rd extension with three reactive properties: two booleans that start false and a
 * nullable SolutionStartupKind that starts null. The companion registers the SolutionStartupKind
 * marshaller and builds the nullable serializer the third property uses. serializationHash is the
 * fixed value the extension reports for its layout. Each property is added to bindableChildren
 * under its name, so binding the extension binds all three. deepClone builds a new instance from
 * cloned copies of the properties.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's state while it starts a solution: whether it is idle, whether it is ready for
 * work, and how it started (null until it knows).
 */
class RiderSolutionLifecycle private constructor(
    private val _isBackendIdle: RdProperty<Boolean>,
    private val _readyForWork: RdProperty<Boolean>,
    private val _startupKind: RdProperty<SolutionStartupKind?>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Registering the marshaller lets the serializers find SolutionStartupKind by its type
            // id.
            serializers.register(SolutionStartupKind.marshaller)
        }

        const val serializationHash = 6113709373385472190L

        /**
         * Wraps the enum marshaller so that startupKind can hold and send null as well as Cold or
         * Warm.
         */
        private val __SolutionStartupKindNullableSerializer = SolutionStartupKind.marshaller.nullable()
    }
    /**
     * Both overrides refer back to the companion, so every instance shares one serializer owner
     * and one hash.
     */
    override val serializersOwner: ISerializersOwner get() = RiderSolutionLifecycle
    override val serializationHash: Long get() = RiderSolutionLifecycle.serializationHash

    //fields
    val isBackendIdle: IProperty<Boolean> get() = _isBackendIdle
    /**
     * Each getter exposes the private RdProperty as an IProperty, so callers can read, set and
     * observe the value without the RdProperty type.
     */
    val readyForWork: IProperty<Boolean> get() = _readyForWork
    val startupKind: IProperty<SolutionStartupKind?> get() = _startupKind

    //initializer
    init {
        _isBackendIdle.optimizeNested = true
        _readyForWork.optimizeNested = true
        _startupKind.optimizeNested = true
    }

    init {
        // These names are the keys the properties are bound under, and they follow the order the
        // constructor takes them in.
        bindableChildren.add("isBackendIdle" to _isBackendIdle)
        bindableChildren.add("readyForWork" to _readyForWork)
        bindableChildren.add("startupKind" to _startupKind)
    }

    //secondary constructor
    constructor(): this(
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdProperty<SolutionStartupKind?>(null, __SolutionStartupKindNullableSerializer)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RiderSolutionLifecycle (")
        printer.indent {
            print("isBackendIdle = "); _isBackendIdle.print(printer); println()
            print("readyForWork = "); _readyForWork.print(printer); println()
            print("startupKind = "); _startupKind.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RiderSolutionLifecycle   {
        // The clone takes copies of the three properties, so changes to it do not reach this
        // instance's properties.
        return RiderSolutionLifecycle(
            _isBackendIdle.deepClonePolymorphic(),
            _readyForWork.deepClonePolymorphic(),
            _startupKind.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
