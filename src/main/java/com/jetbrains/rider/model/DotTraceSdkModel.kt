/*
 * Defines an rd extension exposing five remote calls, each taking its own argument type and
 * returning a DotTraceSdkResult. The public no-argument constructor builds each RdCall from the
 * argument and result marshallers. Two init blocks then mark every call async and register each
 * one as a bindable child under a fixed name, so the calls bind together with the extension. The
 * companion registers no extra serializers and supplies the serialization hash. deepClone produces
 * a new model from polymorphic copies of the five calls.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

class DotTraceSdkModel private constructor(
    val getSnapshotInfo: RdCall<DotTraceSdkInfoArgs, DotTraceSdkResult>,
    val getSnapshotFilters: RdCall<DotTraceSdkFiltersArgs, DotTraceSdkResult>,
    val getCallTree: RdCall<DotTraceSdkTreeArgs, DotTraceSdkResult>,
    val getTimeline: RdCall<DotTraceSdkTimelineArgs, DotTraceSdkResult>,
    val getTimelineEvents: RdCall<DotTraceSdkEventsArgs, DotTraceSdkResult>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Left empty because each RdCall already receives its marshallers directly in the
         * secondary constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * This constant is what the serializationHash property below returns for every instance.
         */
        const val serializationHash = -8919795673387314875L
        
    }
    override val serializersOwner: ISerializersOwner get() = DotTraceSdkModel
    override val serializationHash: Long get() = DotTraceSdkModel.serializationHash
    
    //initializer
    init {
        // This block sets the async flag on all five calls during construction, before they are
        // registered as children in the next block.
        getSnapshotInfo.async = true
        getSnapshotFilters.async = true
        getCallTree.async = true
        getTimeline.async = true
        getTimelineEvents.async = true
    }
    
    init {
        // The string on each pair is the key the call is bound under, so renaming one changes the
        // name it is bound by.
        bindableChildren.add("getSnapshotInfo" to getSnapshotInfo)
        bindableChildren.add("getSnapshotFilters" to getSnapshotFilters)
        bindableChildren.add("getCallTree" to getCallTree)
        bindableChildren.add("getTimeline" to getTimeline)
        bindableChildren.add("getTimelineEvents" to getTimelineEvents)
    }
    
    //secondary constructor
    constructor(): this(
        RdCall<DotTraceSdkInfoArgs, DotTraceSdkResult>(DotTraceSdkInfoArgs, DotTraceSdkResult),
        RdCall<DotTraceSdkFiltersArgs, DotTraceSdkResult>(DotTraceSdkFiltersArgs, DotTraceSdkResult),
        RdCall<DotTraceSdkTreeArgs, DotTraceSdkResult>(DotTraceSdkTreeArgs, DotTraceSdkResult),
        RdCall<DotTraceSdkTimelineArgs, DotTraceSdkResult>(DotTraceSdkTimelineArgs, DotTraceSdkResult),
        RdCall<DotTraceSdkEventsArgs, DotTraceSdkResult>(DotTraceSdkEventsArgs, DotTraceSdkResult)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DotTraceSdkModel (")
        printer.indent {
            print("getSnapshotInfo = "); getSnapshotInfo.print(printer); println()
            print("getSnapshotFilters = "); getSnapshotFilters.print(printer); println()
            print("getCallTree = "); getCallTree.print(printer); println()
            print("getTimeline = "); getTimeline.print(printer); println()
            print("getTimelineEvents = "); getTimelineEvents.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DotTraceSdkModel   {
        // The private constructor is used directly so the cloned calls replace the freshly built
        // ones the public constructor would create.
        return DotTraceSdkModel(
            getSnapshotInfo.deepClonePolymorphic(),
            getSnapshotFilters.deepClonePolymorphic(),
            getCallTree.deepClonePolymorphic(),
            getTimeline.deepClonePolymorphic(),
            getTimelineEvents.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
