/*
 * Defines the protocol extension that carries action state between backend and frontend, here one
 * optional Boolean property. The public constructor builds the property with the Bool marshaller,
 * and the init block registers it as a bindable child so it binds along with the extension. The
 * actionsModel accessor gets or creates the one instance per protocol. The companion supplies the
 * serializers owner, which registers nothing, and the serialization hash.
 */
package com.jetbrains.rd.ide.model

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
 * Action state that the backend publishes to the frontend. escapeAvailability holds no value until
 * the backend first says whether Escape has something to do.
 */
class ActionsModel private constructor(
    private val _escapeAvailability: RdOptionalProperty<Boolean>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        /**
         * Both sides report this hash through serializationHash, so a change to the model's shape
         * needs the new value on both sides.
         */
        const val serializationHash = -2905866212306815740L
    }
    override val serializersOwner: ISerializersOwner get() = ActionsModel
    override val serializationHash: Long get() = ActionsModel.serializationHash

    //fields
    val escapeAvailability: IOptProperty<Boolean> get() = _escapeAvailability
    //initializer
    init {
        _escapeAvailability.optimizeNested = true
        // The name paired with the property here is the key the child is bound under, so it must
        // match on both sides.
        bindableChildren.add("escapeAvailability" to _escapeAvailability)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ActionsModel (")
        printer.indent {
            print("escapeAvailability = "); _escapeAvailability.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ActionsModel {
        // Clones the property rather than sharing it, so the copy is a separate object from this
        // instance's property.
        return ActionsModel(
            _escapeAvailability.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * Returns the extension already made for this protocol, or creates it with the public constructor
 * on first access.
 */
val IProtocol.actionsModel: ActionsModel get() = getOrCreateExtension(ActionsModel::class) { ActionsModel() }
