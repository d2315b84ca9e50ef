/*
 * Bundles three request-and-answer calls into one extension. One takes a String and answers an
 * RdContextInfo, and two take an RdPath and answer an RdAssemblyName or an RdFileVersionInfo. The
 * no-argument constructor pairs each call with the marshallers of its request and answer. The two
 * init blocks then flag the calls async and register them as named children, in that order. The
 * IProtocol property at the end hands out one shared instance per protocol.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * What the backend asks the frontend about the environments it works in (interaction contexts):
 * a context's platform, and .NET facts about files there. The frontend answers each call.
 */
class InteractionContextModel private constructor(
    val getContextInfo: RdCall<String, RdContextInfo>,
    val getAssemblyName: RdCall<RdPath, RdAssemblyName>,
    val getFileVersionInfo: RdCall<RdPath, RdFileVersionInfo>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        /**
         * Registers nothing, because every request and answer here is a concrete type whose
         * marshaller is passed straight to its call, so no subtype has to be found by id.
         */
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = 6151393528170387422L
    }
    override val serializersOwner: ISerializersOwner get() = InteractionContextModel
    override val serializationHash: Long get() = InteractionContextModel.serializationHash

    //initializer
    init {
        // Kotlin runs init blocks in the order written, so the calls already carry the async flag
        // when the next block adds them as children.
        getContextInfo.async = true
        getAssemblyName.async = true
        getFileVersionInfo.async = true
    }

    init {
        bindableChildren.add("getContextInfo" to getContextInfo)
        bindableChildren.add("getAssemblyName" to getAssemblyName)
        bindableChildren.add("getFileVersionInfo" to getFileVersionInfo)
    }

    //secondary constructor
    constructor() : this(
        RdCall<String, RdContextInfo>(FrameworkMarshallers.String, RdContextInfo),
        RdCall<RdPath, RdAssemblyName>(RdPath, RdAssemblyName),
        RdCall<RdPath, RdFileVersionInfo>(RdPath, RdFileVersionInfo)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("InteractionContextModel (")
        printer.indent {
            print("getContextInfo = "); getContextInfo.print(printer); println()
            print("getAssemblyName = "); getAssemblyName.print(printer); println()
            print("getFileVersionInfo = "); getFileVersionInfo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): InteractionContextModel {
        // Goes through the private constructor, so both init blocks run again and the clone's
        // calls are flagged and registered like the original's.
        return InteractionContextModel(
            getContextInfo.deepClonePolymorphic(),
            getAssemblyName.deepClonePolymorphic(),
            getFileVersionInfo.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * Gives the protocol's one instance of this extension and builds it with the no-argument
 * constructor only on first use.
 */
val IProtocol.interactionContextModel: InteractionContextModel get() = getOrCreateExtension(InteractionContextModel::class) { InteractionContextModel() }
