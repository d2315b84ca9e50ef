/*
 * Declares the backend Alt+Enter menu as a protocol extension of the solution with three calls:
 * items, preview and execute. Each call is created with marshallers for its argument and result.
 * Each is then marked async and registered as a bindable child under its name. The solution hands
 * out the model through altEnterMenuModel, and BackendAltEnterActions starts these calls with
 * startSuspending.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's Alt+Enter menu: the items it offers at a document's caret, the preview of an item's
 * change, and the item run (answering the document's text after it, null when the item is not there).
 */
class AltEnterMenuModel private constructor(
    private val _items: RdCall<AltEnterMenuRequest, List<AltEnterMenuItem>>,
    private val _preview: RdCall<AltEnterMenuItemRequest, AltEnterMenuPreview?>,
    private val _execute: RdCall<AltEnterMenuItemRequest, String?>
) : RdExtBase() {
    //companion

    companion object : ISerializersOwner {
        /**
         * Registers nothing, because each call is given its marshallers directly in the secondary
         * constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers) {
        }

        const val serializationHash = 2783046615402931367L
    }
    override val serializersOwner: ISerializersOwner get() = AltEnterMenuModel
    override val serializationHash: Long get() = AltEnterMenuModel.serializationHash

    //fields
    val items: RdCall<AltEnterMenuRequest, List<AltEnterMenuItem>> get() = _items
    /**
     * The result marshaller is wrapped as nullable, so a caller must handle getting no preview for
     * a key.
     */
    val preview: RdCall<AltEnterMenuItemRequest, AltEnterMenuPreview?> get() = _preview
    /**
     * The plain String marshaller is wrapped as nullable here, so a null answer survives the trip
     * instead of failing to marshal.
     */
    val execute: RdCall<AltEnterMenuItemRequest, String?> get() = _execute
    //initializer
    init {
        // Every call gets the same async flag and is then registered under its property's name;
        // print and deepClone below list the same three calls in the same order.
        _items.async = true
        _preview.async = true
        _execute.async = true
        bindableChildren.add("items" to _items)
        bindableChildren.add("preview" to _preview)
        bindableChildren.add("execute" to _execute)
    }

    //secondary constructor
    constructor() : this(
        RdCall<AltEnterMenuRequest, List<AltEnterMenuItem>>(AltEnterMenuRequest, AltEnterMenuItem.list()),
        RdCall<AltEnterMenuItemRequest, AltEnterMenuPreview?>(AltEnterMenuItemRequest, AltEnterMenuPreview.nullable()),
        RdCall<AltEnterMenuItemRequest, String?>(AltEnterMenuItemRequest, FrameworkMarshallers.String.nullable())
    )

    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("AltEnterMenuModel (")
        printer.indent {
            print("items = "); _items.print(printer); println()
            print("preview = "); _preview.print(printer); println()
            print("execute = "); _execute.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): AltEnterMenuModel {
        // Clones each call and builds the model through the private constructor, so init runs
        // again and the clone's calls are async and registered just like the original's.
        return AltEnterMenuModel(
            _items.deepClonePolymorphic(),
            _preview.deepClonePolymorphic(),
            _execute.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

/**
 * getOrCreateExtension looks the model up by this name on the solution and creates it with the
 * no-argument constructor when it is absent, so callers share one model per solution.
 */
val Solution.altEnterMenuModel: AltEnterMenuModel get() = getOrCreateExtension("altEnterMenuModel", ::AltEnterMenuModel)
