/*
 * Groups three remote calls (a size query, a context-expression query and a source-file parse)
 * into one rd extension model. The public no-argument constructor builds each RdCall from its
 * argument marshaller and result serializer, while the private constructor takes ready-made calls
 * so that deepClone can reuse it. Both init blocks run for every instance: the first marks each
 * call async and the second registers each call under a string name in bindableChildren.
 * serializersOwner and serializationHash both point back to the companion object.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

@Suppress("EXPERIMENTAL_API_USAGE","EXPERIMENTAL_UNSIGNED_LITERALS","PackageDirectoryMismatch","UnusedImport","unused","LocalVariableName","CanBeVal","PropertyName","EnumEntryName","ClassName","ObjectPropertyName","UnnecessaryVariable","SpellCheckingInspection")
class CppDebuggerModel private constructor(
    private val _getSizeOf: RdCall<GetSizeOfArgs, Int?>,
    private val _getContextExpressions: RdCall<GetContextExpressionsArgs, GetContextExpressionsResult?>,
    private val _parseISourceFile: RdCall<String, CppParsedSourceFile>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Left empty because this model registers no types of its own; each call receives its
         * serializers directly instead.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Both wrappers let those calls answer null, whereas parseISourceFile is built with the
         * bare CppParsedSourceFile marshaller, so its result is not nullable.
         */
        private val __IntNullableSerializer = FrameworkMarshallers.Int.nullable()
        private val __GetContextExpressionsResultNullableSerializer = GetContextExpressionsResult.nullable()
        const val serializationHash = 2046431573395812730L
        
    }
    override val serializersOwner: ISerializersOwner get() = CppDebuggerModel
    override val serializationHash: Long get() = CppDebuggerModel.serializationHash
    
    //fields
    val getSizeOf: RdCall<GetSizeOfArgs, Int?> get() = _getSizeOf
    val getContextExpressions: RdCall<GetContextExpressionsArgs, GetContextExpressionsResult?> get() = _getContextExpressions
    val parseISourceFile: RdCall<String, CppParsedSourceFile> get() = _parseISourceFile
    //initializer
    init {
        // These flags are applied in every instance, clones included, because deepClone also goes
        // through the primary constructor.
        _getSizeOf.async = true
        _getContextExpressions.async = true
        _parseISourceFile.async = true
    }
    
    init {
        // Each string names a child when the model binds, and each name matches the public
        // property that exposes the call.
        bindableChildren.add("getSizeOf" to _getSizeOf)
        bindableChildren.add("getContextExpressions" to _getContextExpressions)
        bindableChildren.add("parseISourceFile" to _parseISourceFile)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdCall<GetSizeOfArgs, Int?>(GetSizeOfArgs, __IntNullableSerializer),
        RdCall<GetContextExpressionsArgs, GetContextExpressionsResult?>(GetContextExpressionsArgs, __GetContextExpressionsResultNullableSerializer),
        RdCall<String, CppParsedSourceFile>(FrameworkMarshallers.String, CppParsedSourceFile)
    ) 
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CppDebuggerModel (")
        printer.indent {
            print("getSizeOf = "); _getSizeOf.print(printer); println()
            print("getContextExpressions = "); _getContextExpressions.print(printer); println()
            print("parseISourceFile = "); _parseISourceFile.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CppDebuggerModel   {
        // Clones each call and passes the copies through the private constructor, so the init
        // blocks set async again and register the children again on the copy.
        return CppDebuggerModel(
            _getSizeOf.deepClonePolymorphic(),
            _getContextExpressions.deepClonePolymorphic(),
            _parseISourceFile.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
