/*
 * Holds two optional reactive properties for an rd protocol extension: a string path and a list of
 * trace category strings. The no-argument constructor builds them with string marshallers, and the
 * list marshaller is made once in the companion. The private constructor takes ready-made
 * properties, so deepClone passes cloned ones through the same init block. That block sets
 * optimizeNested on both and adds each to bindableChildren under its own name, which print also
 * uses. The loggerModel property asks a protocol for its extension of this class and builds one
 * with the no-argument constructor when it must.
 */
package com.jetbrains.ide.model.loggers

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's logging: the path of the log it writes, set by the backend, and the trace
 * categories the frontend asks it to log, set by the frontend.
 */
class LoggerModel private constructor(
    private val _backendLogFilePath: RdOptionalProperty<String>,
    private val _traceCategories: RdOptionalProperty<List<String>>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        /**
         * Kept in the companion because the secondary constructor passes it to this(...) before
         * any instance exists, so it cannot be an instance member.
         */
        private val __StringListSerializer = FrameworkMarshallers.String.list()

        const val serializationHash = 2290714863530418227L
    }
    /**
     * Both overrides read from the companion, so every instance reports the same serializers owner
     * and the same hash.
     */
    override val serializersOwner: ISerializersOwner get() = LoggerModel
    override val serializationHash: Long get() = LoggerModel.serializationHash

    //fields
    val backendLogFilePath: IOptProperty<String> get() = _backendLogFilePath
    val traceCategories: IOptProperty<List<String>> get() = _traceCategories
    //initializer
    init {
        _backendLogFilePath.optimizeNested = true
        _traceCategories.optimizeNested = true
        bindableChildren.add("backendLogFilePath" to _backendLogFilePath)
        bindableChildren.add("traceCategories" to _traceCategories)
    }

    //secondary constructor
    constructor() : this(
        RdOptionalProperty<String>(FrameworkMarshallers.String),
        RdOptionalProperty<List<String>>(__StringListSerializer)
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("LoggerModel (")
        printer.indent {
            print("backendLogFilePath = "); _backendLogFilePath.print(printer); println()
            print("traceCategories = "); _traceCategories.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LoggerModel {
        return LoggerModel(
            _backendLogFilePath.deepClonePolymorphic(),
            _traceCategories.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

val IProtocol.loggerModel: LoggerModel get() = getOrCreateExtension(LoggerModel::class) { LoggerModel() }
