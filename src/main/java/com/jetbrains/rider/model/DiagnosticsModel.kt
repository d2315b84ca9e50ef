/*
 * Defines an rd extension on Solution with one remote call that takes Unit and answers with a
 * String. The private constructor receives the call, and the public no-arg constructor builds it
 * with the framework's Void and String marshallers. The init block then marks the call async and
 * registers it as a bindable child under the name getGeneralInfo. The Solution.diagnosticsModel
 * property creates the extension on first access or returns the existing one.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Diagnostics the backend gives on request: getGeneralInfo answers with its general information
 * as text.
 */
class DiagnosticsModel private constructor(
    private val _getGeneralInfo: RdCall<Unit, String>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        /**
         * Nothing to register, because the only call uses framework marshallers for its argument
         * and result.
         */
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        /**
         * Reported through the serializationHash override below; it is a fixed constant, not
         * computed at runtime.
         */
        const val serializationHash = 4471853650148264513L
    }
    override val serializersOwner: ISerializersOwner get() = DiagnosticsModel
    override val serializationHash: Long get() = DiagnosticsModel.serializationHash

    //fields
    val getGeneralInfo: RdCall<Unit, String> get() = _getGeneralInfo
    //initializer
    init {
        // Set in init, so the flag is applied however the instance is constructed, deepClone
        // included, and before the call is added as a child.
        _getGeneralInfo.async = true
        // The call is bound under this name as part of the extension.
        bindableChildren.add("getGeneralInfo" to _getGeneralInfo)
    }

    //secondary constructor
    constructor() : this(
        RdCall<Unit, String>(FrameworkMarshallers.Void, FrameworkMarshallers.String)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("DiagnosticsModel (")
        printer.indent {
            print("getGeneralInfo = "); _getGeneralInfo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DiagnosticsModel {
        // Wraps a clone of the call in a new model; init runs again for the copy, so the async
        // flag and the child registration are reapplied.
        return DiagnosticsModel(
            _getGeneralInfo.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * getOrCreateExtension returns the extension stored under diagnosticsModel, or builds one with the
 * no-arg constructor on first access.
 */
val Solution.diagnosticsModel: DiagnosticsModel get() = getOrCreateExtension("diagnosticsModel", ::DiagnosticsModel)
