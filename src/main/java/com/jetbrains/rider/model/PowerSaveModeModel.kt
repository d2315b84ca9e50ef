/*
 * Keeps one optional Boolean that both ends of an rd protocol can observe, packaged as a named
 * extension of Solution. The property holds no value until one is set. Its Boolean travels through
 * FrameworkMarshallers.Bool, so the companion has nothing to register. The init block prepares the
 * property and adds it to bindableChildren, which is how it gets bound along with the model.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Whether the frontend is in power save mode, so the backend holds back its background analysis.
 */
class PowerSaveModeModel private constructor(
    private val _isPowerSaveMode: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = 2958120374498860155L
    }
    override val serializersOwner: ISerializersOwner get() = PowerSaveModeModel
    override val serializationHash: Long get() = PowerSaveModeModel.serializationHash

    //fields
    val isPowerSaveMode: IOptProperty<Boolean> get() = _isPowerSaveMode
    //initializer
    init {
        // optimizeNested is set before the property is added as a child, so the flag is already in
        // place whenever binding happens.
        _isPowerSaveMode.optimizeNested = true
        bindableChildren.add("isPowerSaveMode" to _isPowerSaveMode)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PowerSaveModeModel (")
        printer.indent {
            print("isPowerSaveMode = "); _isPowerSaveMode.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PowerSaveModeModel {
        // The copy goes through the private constructor, so the cloned property passes through the
        // same init steps.
        return PowerSaveModeModel(
            _isPowerSaveMode.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

val Solution.powerSaveModeModel: PowerSaveModeModel get() = getOrCreateExtension("powerSaveModeModel", ::PowerSaveModeModel)
