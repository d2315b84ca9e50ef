package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend shell's state. backendRuntime holds no value until the backend says which runtime
 * it runs on; initialized turns true once the shell has started. The backend answers ping as soon
 * as its main thread is free, so the time a ping takes tells whether it is busy.
 */
class RdShellModel private constructor(
    private val _backendRuntime: RdOptionalProperty<String>,
    private val _initialized: RdOptionalProperty<Boolean>,
    private val _ping: RdCall<Unit, Unit>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = -6107351924419377730L
    }
    override val serializersOwner: ISerializersOwner get() = RdShellModel
    override val serializationHash: Long get() = RdShellModel.serializationHash

    //fields
    val backendRuntime: IOptProperty<String> get() = _backendRuntime
    val initialized: IOptProperty<Boolean> get() = _initialized
    val ping: RdCall<Unit, Unit> get() = _ping
    //initializer
    init {
        _backendRuntime.optimizeNested = true
        _initialized.optimizeNested = true
        bindableChildren.add("backendRuntime" to _backendRuntime)
        bindableChildren.add("initialized" to _initialized)
        bindableChildren.add("ping" to _ping)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdShellModel (")
        printer.indent {
            print("backendRuntime = "); _backendRuntime.print(printer); println()
            print("initialized = "); _initialized.print(printer); println()
            print("ping = "); _ping.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdShellModel {
        return RdShellModel(
            _backendRuntime.deepClonePolymorphic(),
            _initialized.deepClonePolymorphic(),
            _ping.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

val IProtocol.rdShellModel: RdShellModel get() = getOrCreateExtension(RdShellModel::class) { RdShellModel() }
