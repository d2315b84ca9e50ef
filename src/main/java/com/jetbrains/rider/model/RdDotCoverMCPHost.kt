/*
 * Bundles two remote calls for one side of an rd protocol. One sends a coverage info request and
 * gets back a coverage info response. The other sends a run-test request and gets back a run-test
 * response. The init block registers both calls as bindable children, so they bind together with
 * the host. The marshaller writes the host's RdId and then each call. Read consumes them in that
 * same order and puts the id back on the new host with withId. deepClone rebuilds the host from
 * cloned calls.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdDotCoverMCPHost private constructor(
	private val _getCoverageInfo: RdCall<RdDotCoverCoverageInfoRequest, RdDotCoverCoverageInfoResponse>,
	private val _runTests: RdCall<RdDotCoverRunTestRequest, RdDotCoverRunTestResponse>
) : RdBindableBase() {

	companion object : IMarshaller<RdDotCoverMCPHost> {
		override val _type: KClass<RdDotCoverMCPHost> = RdDotCoverMCPHost::class
		override val id: RdId get() = RdId(6213926539125269039L)

		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDotCoverMCPHost  {
			// The id must be read first because write emits value.rdid before the two calls.
			val id = RdId.read(buffer)
			val _getCoverageInfo = RdCall.read(ctx, buffer, RdDotCoverCoverageInfoRequest, RdDotCoverCoverageInfoResponse)
			val _runTests = RdCall.read(ctx, buffer, RdDotCoverRunTestRequest, RdDotCoverRunTestResponse)
			// withId gives the rebuilt host the id read from the buffer, so it matches the
			// instance that was written.
			return RdDotCoverMCPHost(_getCoverageInfo, _runTests).withId(id)
		}

		@Suppress("UNCHECKED_CAST")
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDotCoverMCPHost)  {
			value.rdid.write(buffer)
			RdCall.write(ctx, buffer, value._getCoverageInfo)
			RdCall.write(ctx, buffer, value._runTests)
		}


	}
	//fields
	val getCoverageInfo: RdCall<RdDotCoverCoverageInfoRequest, RdDotCoverCoverageInfoResponse> get() = _getCoverageInfo
	val runTests: RdCall<RdDotCoverRunTestRequest, RdDotCoverRunTestResponse> get() = _runTests
	//initializer
	init {
		// The string names label each child in the bindable tree, and adding the calls here ties
		// their binding to this host's binding.
		bindableChildren.add("getCoverageInfo" to _getCoverageInfo)
		bindableChildren.add("runTests" to _runTests)
	}
	
	/**
	 * This public constructor creates fresh calls, each given the marshallers for its request and
	 * response types. The private constructor is kept for read and deepClone, which supply
	 * existing calls.
	 */
	constructor() : this(
		RdCall<RdDotCoverCoverageInfoRequest, RdDotCoverCoverageInfoResponse>(RdDotCoverCoverageInfoRequest, RdDotCoverCoverageInfoResponse),
		RdCall<RdDotCoverRunTestRequest, RdDotCoverRunTestResponse>(RdDotCoverRunTestRequest, RdDotCoverRunTestResponse)
	)
	//pretty print
	override fun print(printer: PrettyPrinter) {
		printer.println("RdDotCoverMCPHost (")
		printer.indent {
			print("getCoverageInfo = "); _getCoverageInfo.print(printer); println()
			print("runTests = "); _runTests.print(printer); println()
		}
		printer.print(")")
	}
	//deepClone
	override fun deepClone(): RdDotCoverMCPHost   {
		// Each call is cloned instead of shared, so the copy's calls are independent of this
		// host's. No id is set here, unlike in read.
		return RdDotCoverMCPHost(_getCoverageInfo.deepClonePolymorphic(), _runTests.deepClonePolymorphic())
	}
}
