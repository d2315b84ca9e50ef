/*
 * A Solution extension that exposes one remote call, findErrors, which takes a FindErrorsArgs and
 * answers with a FindErrorsResponse. The argument is marshalled polymorphically, so the concrete
 * argument type travels with each value. The public constructor builds the call, the init blocks
 * mark it async and add it as a bindable child, and the Solution extension property creates the
 * model by name on first access.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's checks of a file's text, asked for by callers outside the editor.
 */
class RiderBackendErrorCheckerModel private constructor(
    private val _findErrors: RdCall<FindErrorsArgs, FindErrorsResponse>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {

        /**
         * A new FindErrorsArgs subtype also has to be registered here, because the polymorphic
         * argument marshaller finds concrete types by their registered id.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(FindSyntaxErrorsArgs)
            serializers.register(FindSemanticErrorsArgs)
        }

        const val serializationHash = -4409153905129946216L

    }
    override val serializersOwner: ISerializersOwner get() = RiderBackendErrorCheckerModel
    override val serializationHash: Long get() = RiderBackendErrorCheckerModel.serializationHash

    //fields
    val findErrors: RdCall<FindErrorsArgs, FindErrorsResponse> get() = _findErrors
    //initializer
    init {
        // Init blocks run in the order they are declared, so async is set before the call is added
        // as a child in the next block. Both blocks run before the secondary constructor returns.
        _findErrors.async = true
    }

    init {
        // This name is the key under which the call binds inside this extension.
        bindableChildren.add("findErrors" to _findErrors)
    }

    //secondary constructor
    constructor(
    ) : this(
        RdCall<FindErrorsArgs, FindErrorsResponse>(AbstractPolymorphic(FindErrorsArgs), FindErrorsResponse)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RiderBackendErrorCheckerModel (")
        printer.indent {
            print("findErrors = "); _findErrors.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RiderBackendErrorCheckerModel   {
        return RiderBackendErrorCheckerModel(
            _findErrors.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

val Solution.riderBackendErrorCheckerModel get() = getOrCreateExtension("riderBackendErrorCheckerModel", ::RiderBackendErrorCheckerModel)
