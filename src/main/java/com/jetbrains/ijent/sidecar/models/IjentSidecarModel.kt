/*
 * Bundles two rd calls that each take a string: one answers with an RdAssemblyName, the other with
 * an RdFileVersionInfo. The no-argument constructor builds each call from the string marshaller
 * and the companion marshaller of its result type. The private constructor lets deepClone pass in
 * cloned calls. The first init block marks both calls async, and the second registers them as
 * bindable children under their names; both blocks run for either constructor, in that order.
 * getIjentSidecarModel gets the protocol's extension of this class and creates it with the
 * no-argument constructor when needed.
 */
package com.jetbrains.ijent.sidecar.models

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The frontend's protocol with the .NET sidecar it starts in an environment. Each call takes a
 * path in that environment, as a string, and the sidecar answers from the file.
 */
class IjentSidecarModel private constructor(
    val getAssemblyName: RdCall<String, RdAssemblyName>,
    val getFileVersionInfo: RdCall<String, RdFileVersionInfo>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = -3397190455466460131L
    }
    override val serializersOwner: ISerializersOwner get() = IjentSidecarModel
    override val serializationHash: Long get() = IjentSidecarModel.serializationHash

    //initializer
    init {
        getAssemblyName.async = true
        getFileVersionInfo.async = true
    }

    init {
        bindableChildren.add("getAssemblyName" to getAssemblyName)
        bindableChildren.add("getFileVersionInfo" to getFileVersionInfo)
    }

    //secondary constructor
    constructor() : this(
        RdCall<String, RdAssemblyName>(FrameworkMarshallers.String, RdAssemblyName),
        RdCall<String, RdFileVersionInfo>(FrameworkMarshallers.String, RdFileVersionInfo)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("IjentSidecarModel (")
        printer.indent {
            print("getAssemblyName = "); getAssemblyName.print(printer); println()
            print("getFileVersionInfo = "); getFileVersionInfo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): IjentSidecarModel {
        // Cloning through the private constructor reruns both init blocks, so the cloned calls are
        // again async and registered as children.
        return IjentSidecarModel(
            getAssemblyName.deepClonePolymorphic(),
            getFileVersionInfo.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

fun IProtocol.getIjentSidecarModel(): IjentSidecarModel = getOrCreateExtension(IjentSidecarModel::class) { IjentSidecarModel() }
