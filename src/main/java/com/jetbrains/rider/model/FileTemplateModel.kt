/*
 * Defines a protocol extension that holds two synchronized maps and three remote calls, exposed
 * through read-only getters over private fields. The primary constructor is private. The
 * no-argument constructor builds each map and call with the marshallers for its keys, values,
 * requests and responses, and deepClone rebuilds the model from clones through the same private
 * constructor. The two init blocks first set flags on some members and then register every member
 * under a string name as a bindable child, so all of them are bound along with the extension.
 * print writes the members in the same order in which they are declared and registered.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.string.PrettyPrinter

class FileTemplateModel private constructor(
    private val _itemTemplates: RdMap<Int, RdFileTemplate>,
    private val _customUiTagActions: RdMap<String, String>,
    private val _getTemplates: RdCall<RdGetTemplatesCommand, RdGetTemplatesResult>,
    private val _createFromTemplate: RdCall<RdCreateFromTemplateCommand, Unit>,
    private val _createSingleRunFileFromSolution: RdCall<RdProjectModelEntity, RdFileBasedAppCreated?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers nothing, because each member gets its marshallers directly in the secondary
         * constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        /**
         * Wraps the RdFileBasedAppCreated marshaller so that the createSingleRunFileFromSolution
         * call can answer with null; the secondary constructor passes it as that call's response
         * serializer.
         */
        private val __RdFileBasedAppCreatedNullableSerializer = com.jetbrains.rider.model.RdFileBasedAppCreated.nullable()
        /**
         * Constant returned by the instance-level serializationHash override below.
         */
        const val serializationHash = 3492469392603405664L
        
    }
    /**
     * Both overrides delegate to the companion, so every instance reports the same owner and hash.
     */
    override val serializersOwner: ISerializersOwner get() = FileTemplateModel
    override val serializationHash: Long get() = FileTemplateModel.serializationHash
    
    //fields
    val itemTemplates: IMutableViewableMap<Int, RdFileTemplate> get() = _itemTemplates
    /**
     * Each getter returns the private field itself, not a copy, so changes made through the getter
     * act on the bound member.
     */
    val customUiTagActions: IMutableViewableMap<String, String> get() = _customUiTagActions
    val getTemplates: RdCall<RdGetTemplatesCommand, RdGetTemplatesResult> get() = _getTemplates
    val createFromTemplate: RdCall<RdCreateFromTemplateCommand, Unit> get() = _createFromTemplate
    val createSingleRunFileFromSolution: RdCall<RdProjectModelEntity, RdFileBasedAppCreated?> get() = _createSingleRunFileFromSolution
    //initializer
    init {
        // optimizeNested is set only on the two maps.
        _itemTemplates.optimizeNested = true
        _customUiTagActions.optimizeNested = true
        // Only getTemplates and createSingleRunFileFromSolution are marked async;
        // createFromTemplate keeps its default.
        _getTemplates.async = true
        _createSingleRunFileFromSolution.async = true
    }
    
    init {
        // This block follows the flag block, so the members are already configured when they are
        // registered; each name string is the key the child is registered under.
        bindableChildren.add("itemTemplates" to _itemTemplates)
        bindableChildren.add("customUiTagActions" to _customUiTagActions)
        bindableChildren.add("getTemplates" to _getTemplates)
        bindableChildren.add("createFromTemplate" to _createFromTemplate)
        bindableChildren.add("createSingleRunFileFromSolution" to _createSingleRunFileFromSolution)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdMap<Int, RdFileTemplate>(FrameworkMarshallers.Int, RdFileTemplate),
        RdMap<String, String>(FrameworkMarshallers.String, FrameworkMarshallers.String),
        RdCall<RdGetTemplatesCommand, RdGetTemplatesResult>(RdGetTemplatesCommand, RdGetTemplatesResult),
        RdCall<RdCreateFromTemplateCommand, Unit>(RdCreateFromTemplateCommand, FrameworkMarshallers.Void),
        RdCall<RdProjectModelEntity, RdFileBasedAppCreated?>(AbstractPolymorphic(RdProjectModelEntity), __RdFileBasedAppCreatedNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileTemplateModel (")
        printer.indent {
            // Each member prints as its label followed by its own printed form, one per line
            // inside the indented block.
            print("itemTemplates = "); _itemTemplates.print(printer); println()
            print("customUiTagActions = "); _customUiTagActions.print(printer); println()
            print("getTemplates = "); _getTemplates.print(printer); println()
            print("createFromTemplate = "); _createFromTemplate.print(printer); println()
            print("createSingleRunFileFromSolution = "); _createSingleRunFileFromSolution.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileTemplateModel   {
        // The clone goes through the private constructor, so both init blocks run again: the flags
        // are reapplied and the cloned members are registered on the new instance.
        return FileTemplateModel(
            _itemTemplates.deepClonePolymorphic(),
            _customUiTagActions.deepClonePolymorphic(),
            _getTemplates.deepClonePolymorphic(),
            _createFromTemplate.deepClonePolymorphic(),
            _createSingleRunFileFromSolution.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
