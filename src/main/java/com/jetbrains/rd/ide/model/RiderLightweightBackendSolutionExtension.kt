/*
 * An RdExtBase with no bindable children: its companion registers no serializers, it prints a
 * fixed string, and deepClone makes a fresh instance. When passed in Solution's extensions list,
 * it is stored under its class's simple name with the first letter lowered,
 * riderLightweightBackendSolutionExtension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * An extension the frontend adds to each solution it opens; it holds no members.
 */
class RiderLightweightBackendSolutionExtension : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = 2688264913468232937L
    }
    override val serializersOwner: ISerializersOwner get() = RiderLightweightBackendSolutionExtension
    override val serializationHash: Long get() = RiderLightweightBackendSolutionExtension.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.print("RiderLightweightBackendSolutionExtension ()")
    }
    //deepClone
    override fun deepClone(): RiderLightweightBackendSolutionExtension {
        // The class holds no state, so a new instance is a complete copy.
        return RiderLightweightBackendSolutionExtension()
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
