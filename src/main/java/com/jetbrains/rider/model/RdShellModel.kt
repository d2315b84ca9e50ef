package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend shell's state. backendRuntime holds no value until the backend says which runtime
 * it runs on.
 */
class RdShellModel private constructor(
    private val _backendRuntime: RdOptionalProperty<String>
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
    //initializer
    init {
        _backendRuntime.optimizeNested = true
        bindableChildren.add("backendRuntime" to _backendRuntime)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdShellModel (")
        printer.indent {
            print("backendRuntime = "); _backendRuntime.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdShellModel {
        return RdShellModel(
            _backendRuntime.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

val IProtocol.rdShellModel: RdShellModel get() = getOrCreateExtension(RdShellModel::class) { RdShellModel() }
