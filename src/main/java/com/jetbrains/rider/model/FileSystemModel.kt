/*
 * Defines an rd extension with three bindable parts. The first is a map from RdPath to
 * RdWatchRootInfo, and the other two are signals carrying RdSyncRequest and RdDeltaBatch. The
 * no-arg constructor builds each part with the marshallers of its key and value types. The two
 * init blocks run in declaration order: the first sets optimizeNested on the map, and the second
 * registers all three parts as bindable children by name. The public properties expose the parts
 * through map and signal interfaces, while the concrete rd types stay private.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The file system between frontend and backend: the roots the backend wants watched (and how), its
 * requests to bring them up to date, and the changes the frontend finds under them.
 */
class FileSystemModel private constructor(
    private val _watchRoots: RdMap<RdPath, RdWatchRootInfo>,
    private val _syncRequest: RdSignal<RdSyncRequest>,
    private val _change: RdSignal<RdDeltaBatch>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
            // RdDeltaType is registered through its marshaller property rather than its companion,
            // unlike the other four types.
            serializers.register(RdDeltaType.marshaller)
            serializers.register(RdDelta)
            serializers.register(RdDeltaBatch)
            serializers.register(RdWatchRootInfo)
            serializers.register(RdSyncRequest)
        }

        /**
         * Returned by the serializationHash override below; it is a fixed constant, not computed
         * at runtime.
         */
        const val serializationHash = -4727130912604413379L
    }
    override val serializersOwner: ISerializersOwner get() = FileSystemModel
    override val serializationHash: Long get() = FileSystemModel.serializationHash

    //fields
    val watchRoots: IMutableViewableMap<RdPath, RdWatchRootInfo> get() = _watchRoots
    /**
     * Typed as ISignal, so callers can both fire and advise while the concrete RdSignal stays
     * private.
     */
    val syncRequest: ISignal<RdSyncRequest> get() = _syncRequest
    val change: ISignal<RdDeltaBatch> get() = _change

    //initializer
    init {
        // This init runs before the next one, so the map is configured before it is added as a
        // child.
        _watchRoots.optimizeNested = true
    }

    init {
        // Each part is bound under the name given here, so the names have to stay stable.
        bindableChildren.add("watchRoots" to _watchRoots)
        bindableChildren.add("syncRequest" to _syncRequest)
        bindableChildren.add("change" to _change)
    }

    //secondary constructor
    constructor(): this(
        RdMap<RdPath, RdWatchRootInfo>(RdPath, RdWatchRootInfo),
        RdSignal<RdSyncRequest>(RdSyncRequest),
        RdSignal<RdDeltaBatch>(RdDeltaBatch)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileSystemModel (")
        printer.indent {
            print("watchRoots = "); _watchRoots.print(printer); println()
            print("syncRequest = "); _syncRequest.print(printer); println()
            print("change = "); _change.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileSystemModel   {
        // The clone gets copies of all three parts, and both init blocks run again on it.
        return FileSystemModel(
            _watchRoots.deepClonePolymorphic(),
            _syncRequest.deepClonePolymorphic(),
            _change.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
