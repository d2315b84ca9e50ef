/*
 * Defines a completion session as a bindable model object that pairs a CompletionSessionId with
 * three one-way signals and two request/response calls. The companion marshaller writes the rd id,
 * the session id, the three signals and the two calls in a fixed order, and read rebuilds the
 * object in that same order. The public constructor builds fresh signals and calls from the same
 * serializers that read uses. Both init blocks run for every constructor: one marks the signals
 * async, the other registers every member as a named bindable child so that binding the session
 * also binds them.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class CompletionSession private constructor(
    val sessionId: CompletionSessionId,
    private val _lightCompletionItems: RdSignal<CompletionItemsData>,
    private val _fullCompletionItems: RdSignal<CompletionItemsData>,
    private val _sameContext: RdSignal<Int>,
    private val _updatePresentation: RdCall<List<Int>, List<AdvancedItemPresentation?>>,
    private val _getSummaryInfoById: RdCall<Int, LookupSummaryInfo?>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<CompletionSession> {
        override val _type: KClass<CompletionSession> = CompletionSession::class
        /**
         * Fixed type id written to the wire; both peers must agree on it for the marshaller to be
         * found.
         */
        override val id: RdId get() = RdId(1148088294912847687)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CompletionSession  {
            // Fields are read in exactly the order write emits them; reordering either side would
            // misread every following field of the buffer.
            val _id = RdId.read(buffer)
            val sessionId = CompletionSessionId.read(ctx, buffer)
            val _lightCompletionItems = RdSignal.read(ctx, buffer, CompletionItemsData)
            val _fullCompletionItems = RdSignal.read(ctx, buffer, CompletionItemsData)
            val _sameContext = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            // The request is a list of ints and the reply a list whose elements may each be null,
            // so a reply can hold a null entry for a single item.
            val _updatePresentation = RdCall.read(ctx, buffer, __IntListSerializer, __AdvancedItemPresentationNullableListSerializer)
            val _getSummaryInfoById = RdCall.read(ctx, buffer, FrameworkMarshallers.Int , __LookupSummaryInfoNullableSerializer)
            // withId gives the rebuilt object the rd id read from the buffer rather than a new
            // one.
            return CompletionSession(sessionId, _lightCompletionItems, _fullCompletionItems, _sameContext, _updatePresentation, _getSummaryInfoById).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CompletionSession)  {
            // Mirrors read: the rd id first, then the session id, the signals and the calls in
            // declaration order.
            value.rdid.write(buffer)
            CompletionSessionId.write(ctx, buffer, value.sessionId)
            RdSignal.write(ctx, buffer, value._lightCompletionItems)
            RdSignal.write(ctx, buffer, value._fullCompletionItems)
            RdSignal.write(ctx, buffer, value._sameContext)
            RdCall.write(ctx, buffer, value._updatePresentation)
            RdCall.write(ctx, buffer, value._getSummaryInfoById)
        }
        
        
        /**
         * Shared by read and by the secondary constructor, so objects built locally and objects
         * received off the wire serialize their calls the same way.
         */
        private val __IntListSerializer = FrameworkMarshallers.Int.list()
        /**
         * nullable() is applied before list(), so the elements are nullable, not the list itself.
         */
        private val __AdvancedItemPresentationNullableListSerializer = AdvancedItemPresentation.nullable().list()
        private val __LookupSummaryInfoNullableSerializer = LookupSummaryInfo.nullable()
        
    }
    
    //fields
    val lightCompletionItems: IAsyncSignal<CompletionItemsData> get() = _lightCompletionItems
    /**
     * Signals are exposed only through the IAsyncSignal view, while the calls are exposed as the
     * full RdCall type.
     */
    val fullCompletionItems: IAsyncSignal<CompletionItemsData> get() = _fullCompletionItems
    val sameContext: IAsyncSignal<Int> get() = _sameContext
    val updatePresentation: RdCall<List<Int>, List<AdvancedItemPresentation?>> get() = _updatePresentation
    val getSummaryInfoById: RdCall<Int, LookupSummaryInfo?> get() = _getSummaryInfoById
    //initializer
    init {
        // Set in the first init block, before the second one registers the signals as children;
        // the two calls get no such flag.
        _lightCompletionItems.async = true
        _fullCompletionItems.async = true
        _sameContext.async = true
    }
    
    init {
        // Each pair names a child; sessionId is included because it is itself bindable and must be
        // bound along with the signals and calls.
        bindableChildren.add("sessionId" to sessionId)
        bindableChildren.add("lightCompletionItems" to _lightCompletionItems)
        bindableChildren.add("fullCompletionItems" to _fullCompletionItems)
        bindableChildren.add("sameContext" to _sameContext)
        bindableChildren.add("updatePresentation" to _updatePresentation)
        bindableChildren.add("getSummaryInfoById" to _getSummaryInfoById)
    }
    
    //secondary constructor
    constructor(
        sessionId: CompletionSessionId
    ) : this(
        sessionId,
        RdSignal<CompletionItemsData>(CompletionItemsData),
        RdSignal<CompletionItemsData>(CompletionItemsData),
        RdSignal<Int>(FrameworkMarshallers.Int),
        RdCall<List<Int>, List<AdvancedItemPresentation?>>(__IntListSerializer, __AdvancedItemPresentationNullableListSerializer),
        RdCall<Int, LookupSummaryInfo?>(FrameworkMarshallers.Int , __LookupSummaryInfoNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each child inside an indented block between the opening line and the closing
        // parenthesis.
        printer.println("CompletionSession (")
        printer.indent {
            print("sessionId = "); sessionId.print(printer); println()
            print("lightCompletionItems = "); _lightCompletionItems.print(printer); println()
            print("fullCompletionItems = "); _fullCompletionItems.print(printer); println()
            print("sameContext = "); _sameContext.print(printer); println()
            print("updatePresentation = "); _updatePresentation.print(printer); println()
            print("getSummaryInfoById = "); _getSummaryInfoById.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionSession   {
        // Every child is cloned through deepClonePolymorphic, and withId is not called, so the
        // copy has new signals and calls and does not keep this object's rd id.
        return CompletionSession(
            sessionId.deepClonePolymorphic(),
            _lightCompletionItems.deepClonePolymorphic(),
            _fullCompletionItems.deepClonePolymorphic(),
            _sameContext.deepClonePolymorphic(),
            _updatePresentation.deepClonePolymorphic(),
            _getSummaryInfoById.deepClonePolymorphic()
        )
    }
}
