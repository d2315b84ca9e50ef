/*
 * Pairs an optional Boolean property with a signal that carries no payload, as one bindable rd
 * object. The property is exposed as canResetExcludedNodes and the signal as resetExcludedNodes.
 * Both are registered as bindable children in init, so binding this object binds both. The
 * companion marshaller writes the object's RdId, then the property, then the signal. Read restores
 * them in that order and applies the id with withId. The public getters expose the fields only as
 * IOptProperty and ISignal, while deepClone builds a new object from cloned children.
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
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDotCoverManualFilter private constructor(
	private val _canResetExcludedNodes: RdOptionalProperty<Boolean>,
	private val _resetExcludedNodes: RdSignal<Unit>
) : RdBindableBase() {

	companion object : IMarshaller<RdDotCoverManualFilter> {
		override val _type: KClass<RdDotCoverManualFilter> = RdDotCoverManualFilter::class
		override val id: RdId get() = RdId(600781677110302513L)

		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverManualFilter  {
			val id = RdId.read(buffer)
			// The property uses the Bool marshaller for its values. The signal uses Void, so
			// firing it sends only the fact that it fired, with no data.
			val _canResetExcludedNodes = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
			val _resetExcludedNodes = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
			// withId puts the id read first back on the rebuilt object. Without it, the rebuilt
			// object would not carry the id that was written.
			return RdDotCoverManualFilter(_canResetExcludedNodes, _resetExcludedNodes).withId(id)
		}

		@Suppress("UNCHECKED_CAST")
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverManualFilter)  {
			value.rdid.write(buffer)
			RdOptionalProperty.write(ctx, buffer, value._canResetExcludedNodes)
			RdSignal.write(ctx, buffer, value._resetExcludedNodes)
		}


	}
	//fields
	val canResetExcludedNodes: IOptProperty<Boolean> get() = _canResetExcludedNodes
	/**
	 * Callers see only the IOptProperty and ISignal interfaces, while the marshaller and the print
	 * and clone methods work on the private Rd fields directly.
	 */
	val resetExcludedNodes: ISignal<Unit> get() = _resetExcludedNodes
	//initializer
	init {
		_canResetExcludedNodes.optimizeNested = true
		// The registration order and names match the order that write and read use, which keeps
		// the bound tree and the wire layout aligned.
		bindableChildren.add("canResetExcludedNodes" to _canResetExcludedNodes)
		bindableChildren.add("resetExcludedNodes" to _resetExcludedNodes)
	}
	
	/**
	 * This public constructor makes a property that starts with no value and a fresh signal, both
	 * using the same marshallers that read passes.
	 */
	constructor() : this(
		RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
		RdSignal<Unit>(FrameworkMarshallers.Void)
	)
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("RdDotCoverManualFilter (")
		printer.indent {
			print("canResetExcludedNodes = "); _canResetExcludedNodes.print(printer); println()
			print("resetExcludedNodes = "); _resetExcludedNodes.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): RdDotCoverManualFilter   {
		// Both children are cloned rather than shared, so changes to the copy's property do not
		// reach this object. The copy gets no id here.
		return RdDotCoverManualFilter(_canResetExcludedNodes.deepClonePolymorphic(), _resetExcludedNodes.deepClonePolymorphic())
	}
}
