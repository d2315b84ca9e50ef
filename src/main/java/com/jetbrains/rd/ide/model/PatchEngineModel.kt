/*
 * Groups one call and three signals into an extension that IProtocol.patchEngineModel creates once
 * per protocol. The call takes any RdRequest subtype and answers with nothing, and patch carries
 * RdPatch through its concrete marshaller. patchItem reads and writes RdPatchItem polymorphically,
 * and completionSession carries CompletionSession. Polymorphic values are resolved by type id
 * against the marshallers the companion registers, so a new subtype sent through request or
 * patchItem, or nested inside one, needs its marshaller added there. The signals stay private as
 * RdSignal and are exposed only as ISignal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rider.model.RdDotCoverFocusedWorkspaceActionTimestamp
import com.jetbrains.rider.model.RiderLiveTemplateItemCompletionRequest

/**
 * How the frontend's patch engine and the backend talk: the frontend sends its requests one after
 * another and the patches it recorded; the backend sends the steps of its own patches and opens
 * the completion sessions whose lookups it shows.
 */
class PatchEngineModel private constructor(
    private val _request: RdCall<RdRequest, Unit>,
    private val _patch: RdSignal<RdPatch>,
    private val _patchItem: RdSignal<RdPatchItem>,
    private val _completionSession: RdSignal<CompletionSession>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
            // The subclasses that cross the wire as their polymorphic base.
            serializers.register(RdLookupTerminationRequest)
            // Each register call makes a marshaller findable by its type's id when a polymorphic
            // reader meets that id; a type left out here has no marshaller for that reader to
            // find.
            serializers.register(RdExecuteActionRequest)
            serializers.register(RdNavigateToItemRequest)
            serializers.register(RiderLiveTemplateItemCompletionRequest)
            // RdExecuteActionRequest reads each of its timestamps through
            // AbstractPolymorphic(ActionTimestampModel), so every timestamp kind it may hold has
            // to be registered here.
            serializers.register(AiIgnoreTimestampModel)
            serializers.register(BeControlTimestampModel)
            serializers.register(ControlTimestampModel)
            serializers.register(FileStructureTimestampModel)
            serializers.register(RdDotCoverFocusedWorkspaceActionTimestamp)
            serializers.register(RiderLookupCreateStep)
            // The icons of the filter kinds a completion session's items come with.
            serializers.register(FrontendIconModel)
            serializers.register(ImageSourceIconModel)
            serializers.register(ShellIconModel)
        }

        const val serializationHash = 7403918262517733381L
    }
    override val serializersOwner: ISerializersOwner get() = PatchEngineModel
    override val serializationHash: Long get() = PatchEngineModel.serializationHash

    //fields
    val request: RdCall<RdRequest, Unit> get() = _request
    /**
     * Typed as ISignal, so callers work through the interface, while the private RdSignal behind
     * it is what gets registered as a child and cloned.
     */
    val patch: ISignal<RdPatch> get() = _patch
    val patchItem: ISignal<RdPatchItem> get() = _patchItem
    val completionSession: ISignal<CompletionSession> get() = _completionSession
    //initializer
    init {
        bindableChildren.add("request" to _request)
        bindableChildren.add("patch" to _patch)
        bindableChildren.add("patchItem" to _patchItem)
        bindableChildren.add("completionSession" to _completionSession)
    }

    //secondary constructor
    constructor() : this(
        RdCall<RdRequest, Unit>(AbstractPolymorphic(RdRequest), FrameworkMarshallers.Void),
        RdSignal<RdPatch>(RdPatch),
        RdSignal<RdPatchItem>(AbstractPolymorphic(RdPatchItem)),
        RdSignal<CompletionSession>(CompletionSession)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("PatchEngineModel (")
        printer.indent {
            print("request = "); _request.print(printer); println()
            print("patch = "); _patch.print(printer); println()
            print("patchItem = "); _patchItem.print(printer); println()
            print("completionSession = "); _completionSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PatchEngineModel {
        // Rebuilds the extension through the private constructor from clones of all four members,
        // so the init block registers the clones as children again.
        return PatchEngineModel(
            _request.deepClonePolymorphic(),
            _patch.deepClonePolymorphic(),
            _patchItem.deepClonePolymorphic(),
            _completionSession.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * Gets this protocol's single PatchEngineModel and constructs it with the no-argument constructor
 * only when none exists yet.
 */
val IProtocol.patchEngineModel: PatchEngineModel get() = getOrCreateExtension(PatchEngineModel::class) { PatchEngineModel() }
