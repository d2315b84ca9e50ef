/*
 * Bundles three payload-less signals into one bindable rd model: a save action being performed, a
 * process start being scheduled, and that start completing. Each signal uses the Void marshaller.
 * Each is switched to async and registered as a named bindable child in init, so binding the
 * notifier binds all three. The marshaller writes the object's RdId followed by the signals in a
 * fixed order, and read consumes them in that order before restoring the id. Callers only see the
 * signals through IAsyncSignal views.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The primary constructor is private. Outside code uses the no-argument constructor, while read
 * and deepClone pass in signals they already hold.
 */
class RdDotCoverIdeActionsNotifier private constructor(
    private val _saveActionPerformed: RdSignal<Unit>,
    private val _processStartScheduled: RdSignal<Unit>,
    private val _processStartCompleted: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdDotCoverIdeActionsNotifier> {
        override val _type: KClass<RdDotCoverIdeActionsNotifier> = RdDotCoverIdeActionsNotifier::class
        override val id: RdId get() = RdId(1512678559194606540)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverIdeActionsNotifier  {
            // The id comes first because write emits rdid before the signals. Reordering either
            // side would misread the buffer.
            val _id = RdId.read(buffer)
            val _saveActionPerformed = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _processStartScheduled = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _processStartCompleted = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val res = RdDotCoverIdeActionsNotifier(_saveActionPerformed, _processStartScheduled,
                _processStartCompleted)
            // Restores the sender's id on the new instance so that both sides refer to the same
            // entity once it is bound.
            res.withId(_id)
            return res
        }
        
        /**
         * Field order here must match read exactly: id, then saveActionPerformed,
         * processStartScheduled and processStartCompleted.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverIdeActionsNotifier)  {
            value.rdid.write(buffer)
            RdSignal.write(ctx, buffer, value._saveActionPerformed)
            RdSignal.write(ctx, buffer, value._processStartScheduled)
            RdSignal.write(ctx, buffer, value._processStartCompleted)
        }
        
        
    }
    //fields
    val saveActionPerformed: IAsyncSignal<Unit> get() = _saveActionPerformed
    /**
     * Exposed as IAsyncSignal rather than the concrete RdSignal, so callers cannot reach the
     * private backing fields directly.
     */
    val processStartScheduled: IAsyncSignal<Unit> get() = _processStartScheduled
    val processStartCompleted: IAsyncSignal<Unit> get() = _processStartCompleted
    
    init {
        // Set in init, so the flag applies whether the signals come from the public constructor,
        // read or deepClone.
        _saveActionPerformed.async = true
        _processStartScheduled.async = true
        _processStartCompleted.async = true
        
        // The string keys name the children inside the bindable tree. Binding or printing the
        // parent covers only the signals added here.
        bindableChildren.add("saveActionPerformed" to _saveActionPerformed)
        bindableChildren.add("processStartScheduled" to _processStartScheduled)
        bindableChildren.add("processStartCompleted" to _processStartCompleted)
    }
    //secondary constructor
    constructor() : this(
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void),
        RdSignal(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdDotCoverIdeActionsNotifier (")
        printer.indent {
            print("saveActionPerformed = "); _saveActionPerformed.print(printer); println()
            print("processStartScheduled = "); _processStartScheduled.print(printer); println()
            print("processStartCompleted = "); _processStartCompleted.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdDotCoverIdeActionsNotifier   {
        // The clone gets fresh copies of the signals but no withId call, so it starts without the
        // original's id.
        return RdDotCoverIdeActionsNotifier(
            _saveActionPerformed.deepClonePolymorphic(),
            _processStartScheduled.deepClonePolymorphic(),
            _processStartCompleted.deepClonePolymorphic()
        )
    }
}
