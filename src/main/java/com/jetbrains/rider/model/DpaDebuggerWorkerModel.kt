/*
 * Declares an rd protocol extension with two children: startSession, a call taking
 * StartSessionArgs and answering with a Boolean, and abortSession, a signal carrying
 * AbortSessionArgs. The init block registers both in bindableChildren so they bind together with
 * the extension. The internal no-argument constructor builds fresh entities with their
 * serializers, and deepClone rebuilds the model from cloned children.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Children come in through the constructor so deepClone can pass in copies; abortSession is
 * exposed only as ISignal.
 */
class DpaDebuggerWorkerModel(
    private val _startSession: RdCall<StartSessionArgs, Boolean>,
    private val _abortSession: RdSignal<AbortSessionArgs>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Empty because each argument type's serializer is passed straight to its entity's
         * constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers) {
        }
        
        
        const val serializationHash = 1781566545974786913L
        
    }
    override val serializersOwner: ISerializersOwner get() = DpaDebuggerWorkerModel
    override val serializationHash: Long get() = DpaDebuggerWorkerModel.serializationHash
    
    //fields
    val startSession: RdCall<StartSessionArgs, Boolean> get() = _startSession
    val abortSession: ISignal<AbortSessionArgs> get() = _abortSession
    //initializer
    init {
        // Only the call is marked async; abortSession keeps the default setting.
        _startSession.async = true
        
        // These names become part of each child's identity when the extension binds, so renaming
        // one breaks the match with the peer's model.
        bindableChildren.add("startSession" to _startSession)
        bindableChildren.add("abortSession" to _abortSession)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdCall<StartSessionArgs, Boolean>(StartSessionArgs, FrameworkMarshallers.Bool),
        RdSignal<AbortSessionArgs>(AbortSessionArgs)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("DpaDebuggerWorkerModel (")
        printer.indent {
            print("startSession = "); _startSession.print(printer); println()
            print("abortSession = "); _abortSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DpaDebuggerWorkerModel   {
        // Uses the primary constructor so the copy owns its own unbound children instead of
        // sharing the originals.
        return DpaDebuggerWorkerModel(
            _startSession.deepClonePolymorphic(),
            _abortSession.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
