/*
 * Holds a highlighter id and a popup window context as one immutable value that the rd protocol
 * can send. The companion marshaller writes the Long first and then hands the context to that
 * type's own marshaller. It reads both back in the same order. Equality, hashing and pretty
 * printing all cover both fields, so two instances match only when the id and the context both
 * match.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdDotCoverLineMarkerShowCoveringTestsPopupArgs(
	val highlighterId: Long,
	val popupWindowContext: RdDotCoverLineMarkerPopupWindowContext
) : IPrintable {

	companion object : IMarshaller<RdDotCoverLineMarkerShowCoveringTestsPopupArgs> {
		override val _type: KClass<RdDotCoverLineMarkerShowCoveringTestsPopupArgs> = RdDotCoverLineMarkerShowCoveringTestsPopupArgs::class
		/**
		 * The getter builds a new RdId from a fixed constant on each access; peers use this value
		 * to identify the type, so it must stay the same on both sides.
		 */
		override val id: RdId get() = RdId(-6005591817700278575L)

		@Suppress("DuplicatedCode", "INVISIBLE_REFERENCE")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverLineMarkerShowCoveringTestsPopupArgs  {
			// This order mirrors write exactly: the Long comes first, then the context. Reading
			// them in any other order would misalign the buffer for every later value.
			val highlighterId = buffer.readLong()
			val popupWindowContext = RdDotCoverLineMarkerPopupWindowContext.read(ctx, buffer)
			return RdDotCoverLineMarkerShowCoveringTestsPopupArgs(highlighterId, popupWindowContext)
		}

		@Suppress("DuplicatedCode", "INVISIBLE_REFERENCE")
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverLineMarkerShowCoveringTestsPopupArgs)  {
			buffer.writeLong(value.highlighterId)
			RdDotCoverLineMarkerPopupWindowContext.write(ctx, buffer, value.popupWindowContext)
		}


	}
	//equals trivial
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// This checks the exact runtime class, not an is-check, so an object of any other class is
		// never equal, even if its fields match.
		if (other == null || other.javaClass != this.javaClass) return false

		other as RdDotCoverLineMarkerShowCoveringTestsPopupArgs

		if (highlighterId != other.highlighterId) return false
		if (popupWindowContext != other.popupWindowContext) return false

		return true
	}
	//hash code trivial
	override fun hashCode(): Int  {
		var __r = 0
		// Worked example: a highlighterId of 1 hashes to 1, so __r becomes 0*31+1 = 1, and after
		// the context line it is 31 + the context's hash.
		__r = __r*31 + highlighterId.hashCode()
		__r = __r*31 + popupWindowContext.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("RdDotCoverLineMarkerShowCoveringTestsPopupArgs (")
		printer.indent {
			print("highlighterId = "); highlighterId.print(printer); println()
			print("popupWindowContext = "); popupWindowContext.print(printer); println()
		}
		printer.print(")")
	}
}
