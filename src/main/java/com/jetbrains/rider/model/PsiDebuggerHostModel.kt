/*
 * Exposes one rd call from CollectDisassemblyViewValuesOfInterestArg to
 * CollectDisassemblyViewValuesOfInterestResult as an extension model, passing each type's
 * companion as its marshaller. The companion registers nothing, and deepClone and print cover only
 * the call. Two init blocks run in declaration order: the first marks the call async, and the
 * second adds it to bindableChildren.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * What the debugger asks the backend about the code it shows: the values of interest of a
 * disassembly line.
 */
class PsiDebuggerHostModel private constructor(
    private val _collectDisassemblyViewValuesOfInterest: RdCall<CollectDisassemblyViewValuesOfInterestArg, CollectDisassemblyViewValuesOfInterestResult>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = 2873306946372619047L
        
    }
    override val serializersOwner: ISerializersOwner get() = PsiDebuggerHostModel
    override val serializationHash: Long get() = PsiDebuggerHostModel.serializationHash
    
    //fields
    val collectDisassemblyViewValuesOfInterest: RdCall<CollectDisassemblyViewValuesOfInterestArg, CollectDisassemblyViewValuesOfInterestResult> get() = _collectDisassemblyViewValuesOfInterest
    //initializer
    init {
        // This block comes before the registration below, so the call is already async by the time
        // it is bound with the model. Swapping the two init blocks would reverse that order.
        _collectDisassemblyViewValuesOfInterest.async = true
    }
    
    init {
        bindableChildren.add("collectDisassemblyViewValuesOfInterest" to _collectDisassemblyViewValuesOfInterest)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdCall<CollectDisassemblyViewValuesOfInterestArg, CollectDisassemblyViewValuesOfInterestResult>(CollectDisassemblyViewValuesOfInterestArg, CollectDisassemblyViewValuesOfInterestResult)
    ) 
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PsiDebuggerHostModel (")
        printer.indent {
            print("collectDisassemblyViewValuesOfInterest = "); _collectDisassemblyViewValuesOfInterest.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PsiDebuggerHostModel   {
        // Built through the private constructor, so the cloned call passes through both init
        // blocks and is async as well.
        return PsiDebuggerHostModel(
            _collectDisassemblyViewValuesOfInterest.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
