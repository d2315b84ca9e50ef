/*
 * Models a settings page with seven optional reactive values, one string and six booleans, plus a
 * reset signal held by OptionsPageContentBase, all synchronized over the rd protocol. The
 * companion marshaller writes the page's RdId, then the reset signal, then the seven properties in
 * declaration order. Read consumes them in exactly that sequence and then re-attaches the id. The
 * init block registers every property as a named bindable child, the public fields expose them as
 * IOptProperty views, and deepClone copies each property into a new page.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Unit
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so pages come only from the no-argument constructor, read or
 * deepClone. _reset is its last parameter, although the wire format places it right after the id.
 */
class SymbolServersPage private constructor(
    private val _serverList: RdOptionalProperty<String>,
    private val _sourceLinkV3Enabed: RdOptionalProperty<Boolean>,
    private val _useSymbolFiles: RdOptionalProperty<Boolean>,
    private val _downloadSources: RdOptionalProperty<Boolean>,
    private val _decompileMethodBodies: RdOptionalProperty<Boolean>,
    private val _decompileProtectedAssemblies: RdOptionalProperty<Boolean>,
    private val _showNonPublicCompiledElementsInGoto: RdOptionalProperty<Boolean>,
    _reset: RdSignal<Unit>
) : OptionsPageContentBase(
    _reset
)
{
    //companion
    
    companion object : IMarshaller<SymbolServersPage> {
        override val _type: KClass<SymbolServersPage> = SymbolServersPage::class
        /**
         * The getter builds a new RdId from the same constant on each access, so the value it
         * reports never changes.
         */
        override val id: RdId get() = RdId(3581664045052826548L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SymbolServersPage  {
            // The order here mirrors write: id, reset, then serverList through
            // showNonPublicCompiledElementsInGoto. Any mismatch would hand one property's bytes to
            // another property's reader, for example the String reader of serverList.
            val _id = RdId.read(buffer)
            val _reset = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _serverList = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _sourceLinkV3Enabed = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _useSymbolFiles = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _downloadSources = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _decompileMethodBodies = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _decompileProtectedAssemblies = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _showNonPublicCompiledElementsInGoto = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // withId gives the rebuilt page the identifier that was written with it, not a fresh
            // one.
            return SymbolServersPage(_serverList, _sourceLinkV3Enabed, _useSymbolFiles, _downloadSources, _decompileMethodBodies, _decompileProtectedAssemblies, _showNonPublicCompiledElementsInGoto, _reset).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SymbolServersPage)  {
            // The page's own rdid goes first so that read can take it out before the child values
            // and restore it with withId.
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._reset)
            RdOptionalProperty.write(ctx, buffer, value._serverList)
            RdOptionalProperty.write(ctx, buffer, value._sourceLinkV3Enabed)
            RdOptionalProperty.write(ctx, buffer, value._useSymbolFiles)
            RdOptionalProperty.write(ctx, buffer, value._downloadSources)
            RdOptionalProperty.write(ctx, buffer, value._decompileMethodBodies)
            RdOptionalProperty.write(ctx, buffer, value._decompileProtectedAssemblies)
            RdOptionalProperty.write(ctx, buffer, value._showNonPublicCompiledElementsInGoto)
        }
        
        
    }
    //fields
    val serverList: IOptProperty<String> get() = _serverList
    /**
     * Each public field returns the same RdOptionalProperty instance typed as IOptProperty, so
     * callers work with the reactive value without the rd serialization type.
     */
    val sourceLinkV3Enabed: IOptProperty<Boolean> get() = _sourceLinkV3Enabed
    val useSymbolFiles: IOptProperty<Boolean> get() = _useSymbolFiles
    val downloadSources: IOptProperty<Boolean> get() = _downloadSources
    val decompileMethodBodies: IOptProperty<Boolean> get() = _decompileMethodBodies
    val decompileProtectedAssemblies: IOptProperty<Boolean> get() = _decompileProtectedAssemblies
    val showNonPublicCompiledElementsInGoto: IOptProperty<Boolean> get() = _showNonPublicCompiledElementsInGoto
    //initializer
    init {
        // optimizeNested is switched on for all seven properties before they are registered below;
        // the reset signal is not touched in this block.
        _serverList.optimizeNested = true
        _sourceLinkV3Enabed.optimizeNested = true
        _useSymbolFiles.optimizeNested = true
        _downloadSources.optimizeNested = true
        _decompileMethodBodies.optimizeNested = true
        _decompileProtectedAssemblies.optimizeNested = true
        _showNonPublicCompiledElementsInGoto.optimizeNested = true
        
        // Each pair names a property and adds it to the base class's bindableChildren list, so all
        // seven are bound along with the page; reset is not added here.
        bindableChildren.add("serverList" to _serverList)
        bindableChildren.add("sourceLinkV3Enabed" to _sourceLinkV3Enabed)
        bindableChildren.add("useSymbolFiles" to _useSymbolFiles)
        bindableChildren.add("downloadSources" to _downloadSources)
        bindableChildren.add("decompileMethodBodies" to _decompileMethodBodies)
        bindableChildren.add("decompileProtectedAssemblies" to _decompileProtectedAssemblies)
        bindableChildren.add("showNonPublicCompiledElementsInGoto" to _showNonPublicCompiledElementsInGoto)
    }
    
    //secondary constructor
    constructor() : this(
        RdOptionalProperty(FrameworkMarshallers.String),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdSignal(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Every property is printed under its field name, and the listing ends with the reset
        // signal, which is the base class's _reset.
        printer.println("SymbolServersPage (")
        printer.indent {
            print("serverList = "); _serverList.print(printer); println()
            print("sourceLinkV3Enabed = "); _sourceLinkV3Enabed.print(printer); println()
            print("useSymbolFiles = "); _useSymbolFiles.print(printer); println()
            print("downloadSources = "); _downloadSources.print(printer); println()
            print("decompileMethodBodies = "); _decompileMethodBodies.print(printer); println()
            print("decompileProtectedAssemblies = "); _decompileProtectedAssemblies.print(printer); println()
            print("showNonPublicCompiledElementsInGoto = "); _showNonPublicCompiledElementsInGoto.print(printer); println()
            print("reset = "); _reset.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SymbolServersPage  {
        // Each property and the reset signal are copied with deepClonePolymorphic and passed to
        // the private constructor. No withId call is made, so the clone does not carry this page's
        // id.
        return SymbolServersPage(
            _serverList.deepClonePolymorphic(),
            _sourceLinkV3Enabed.deepClonePolymorphic(),
            _useSymbolFiles.deepClonePolymorphic(),
            _downloadSources.deepClonePolymorphic(),
            _decompileMethodBodies.deepClonePolymorphic(),
            _decompileProtectedAssemblies.deepClonePolymorphic(),
            _showNonPublicCompiledElementsInGoto.deepClonePolymorphic(),
            _reset.deepClonePolymorphic()
        )
    }
}
