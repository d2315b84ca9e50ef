/*
 * Wraps one call that takes an RdDataForPreview and answers an RdTextRange; the extension hangs
 * off a Solution rather than a protocol. The request is read polymorphically, so the companion
 * registers the two request kinds' marshallers, while the answer uses RdTextRange's concrete
 * marshaller. The first init block flags the call async before the second registers it as a child.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The ranges that previews of search results show: the backend answers, for a file of a project
 * or a symbol, the range to highlight.
 */
class PreviewRangesModel private constructor(
    private val _eagerPreviewRequest: RdCall<RdDataForPreview, RdTextRange>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {

        /**
         * AbstractPolymorphic(RdDataForPreview) finds the reader by type id, so each subtype sent
         * through eagerPreviewRequest needs its own line here.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdFileProjectDataForPreview)
            serializers.register(RdSymbolDataForPreview)
        }

        const val serializationHash = 6250904716312876615L

    }
    override val serializersOwner: ISerializersOwner get() = PreviewRangesModel
    override val serializationHash: Long get() = PreviewRangesModel.serializationHash

    //fields
    val eagerPreviewRequest: RdCall<RdDataForPreview, RdTextRange> get() = _eagerPreviewRequest
    //initializer
    init {
        _eagerPreviewRequest.async = true
    }

    init {
        bindableChildren.add("eagerPreviewRequest" to _eagerPreviewRequest)
    }

    //secondary constructor
    constructor(
    ) : this(
        RdCall<RdDataForPreview, RdTextRange>(AbstractPolymorphic(RdDataForPreview), RdTextRange)
    )

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PreviewRangesModel (")
        printer.indent {
            print("eagerPreviewRequest = "); _eagerPreviewRequest.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PreviewRangesModel   {
        // Constructs through the private constructor, so both init blocks flag and register the
        // clone's call again.
        return PreviewRangesModel(
            _eagerPreviewRequest.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * Looks up the extension on the Solution by the name "previewRangesModel" and uses the no-argument
 * constructor when it has to create one.
 */
val Solution.previewRangesModel get() = getOrCreateExtension("previewRangesModel", ::PreviewRangesModel)
