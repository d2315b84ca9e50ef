/*
 * Carries a single signal of RdProjectViewRequest values between the two sides, serialized through
 * AbstractPolymorphic so the concrete request class is chosen for each value. That choice relies
 * on registerSerializersCore, which must list every concrete class the signal can carry, including
 * the classes nested inside requests. The init block makes the signal a bindable child, and
 * deepClone and print both cover only that one signal.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's project model as the frontend mirrors it: a stream of requests, each a change of
 * the model, in the order the frontend must make them.
 */
class ProjectModelView private constructor(
    private val _request: RdSignal<RdProjectViewRequest>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        /**
         * Registers fifteen marshallers. The three location types are among them because
         * RdProjectDescriptor reads and writes its location through AbstractPolymorphic, which
         * finds the subtype only among registered marshallers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdAddOrUpdateRequest)
            serializers.register(RdRemoveRequest)
            serializers.register(RdUpdateViewRequest)
            serializers.register(RdUpdateCookieRequest)
            serializers.register(RdSyncPrototypeRequest)
            serializers.register(RdSyncModelRequest)
            serializers.register(RdExpandCompletedRequest)
            serializers.register(RdSolutionDescriptor)
            serializers.register(RdProjectDescriptor)
            serializers.register(RdReferencedModuleNameDescriptor)
            serializers.register(RdProjectFolderDescriptor)
            serializers.register(RdProjectFileDescriptor)
            serializers.register(RdNullLocation)
            serializers.register(RdNameLocation)
            serializers.register(RdCustomLocation)
        }

        const val serializationHash = -3342526862618418467L
    }
    /**
     * serializersOwner points at the companion, so the registrations above are the ones used for
     * this extension.
     */
    override val serializersOwner: ISerializersOwner get() = ProjectModelView
    override val serializationHash: Long get() = ProjectModelView.serializationHash

    //fields
    val request: ISignal<RdProjectViewRequest> get() = _request

    //initializer
    init {
        bindableChildren.add("request" to _request)
    }

    //secondary constructor
    constructor(): this(
        RdSignal<RdProjectViewRequest>(AbstractPolymorphic(RdProjectViewRequest))
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProjectModelView (")
        printer.indent {
            print("request = "); _request.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ProjectModelView   {
        // Rebuilt through the private constructor around deepClonePolymorphic of the signal, so
        // the clone also gets its init step.
        return ProjectModelView(
            _request.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
