// Stand-in for the backend process, which cannot be had here. It holds the backend's side of the
// protocol in this process, binds the backend side of each model a job calls, and answers from
// what it is sent. The licence model always answers unlicensed.
package backend

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.InProcessWire
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.actionsModel
import com.jetbrains.rd.ide.model.interactionContextModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.model.DotTraceSdkResult
import com.jetbrains.rider.model.RdDotCoverContinuousTestingHost
import com.jetbrains.rider.model.RdDotCoverIdeActionsNotifier
import com.jetbrains.rider.model.RdDotCoverLicenseHost
import com.jetbrains.rider.model.RdDotCoverManualFilter
import com.jetbrains.rider.model.SymbolServersPage
import com.jetbrains.rider.model.cppDebuggerModel
import com.jetbrains.rider.model.dotTraceSdkModel
import java.io.File

/** Runs what it is given at once, on the calling thread. */
object ImmediateScheduler : IScheduler {
    override fun queue(action: () -> Unit) = action()
    override val isActive: Boolean get() = true
}

class BackendStandIn private constructor(val project: Project) {
    private val lifetime = LifetimeDefinition()
    private val wires = InProcessWire.pair()
    val frontendProtocol: IProtocol = Protocol("frontend", wires.first, lifetime, ImmediateScheduler)
    val backendProtocol: IProtocol = Protocol("backend", wires.second, lifetime, ImmediateScheduler)
    val solution: Solution = backendProtocol.getOrCreateExtension(Solution::class) { Solution() }

    /** What reached the backend that needs no answer, one line each. */
    val received = mutableListOf<String>()

    /** The editor side: patches, requests, the shell's ping, lookups it asks for. */
    val editorSide = BackendEditorSide(backendProtocol, solution)

    init {
        backendProtocol.actionsModel
        backendProtocol.interactionContextModel
        bindDotTraceSdk()
        bindCppDebugger()
        bindDotCover()
        bindCppDebuggerValues(this)
    }

    /** The diagnostics, shell, logger and memory models' backend side. */
    val diagnostics = BackendDiagnostics(this)

    private fun bindDotTraceSdk() {
        val model = solution.dotTraceSdkModel
        model.getSnapshotInfo.set { args -> snapshotResult("info", args.snapshotPath) }
        model.getSnapshotFilters.set { args -> snapshotResult("filters", args.snapshotPath) }
        model.getCallTree.set { args -> snapshotResult("call tree", args.snapshotPath) }
        model.getTimeline.set { args -> snapshotResult("timeline", args.snapshotPath) }
        model.getTimelineEvents.set { args -> snapshotResult("events ${args.eventTypes}", args.snapshotPath) }
    }

    /** The snapshot format can't be read here: a request names the file it read, or says it is missing. */
    private fun snapshotResult(what: String, path: String): DotTraceSdkResult {
        val file = File(path)
        return if (file.isFile) DotTraceSdkResult(true, "$what of ${file.name}: ${file.length()} bytes", null)
        else DotTraceSdkResult(false, "", "Snapshot $path does not exist")
    }

    private fun bindCppDebugger() {
        solution.cppDebuggerModel.getSizeOf.set { args -> sizeOf(args.type) }
    }

    private fun bindDotCover() {
        val license = solution.getOrCreateExtension("rdDotCoverLicenseHost", RdDotCoverLicenseHost::class) { RdDotCoverLicenseHost() }
        license.checkLicense.advise(lifetime) { license.isLicensed.set(false) }

        val testing = solution.getOrCreateExtension("rdDotCoverContinuousTestingHost", RdDotCoverContinuousTestingHost::class) { RdDotCoverContinuousTestingHost() }
        testing.setEnabled.advise(lifetime) { enabled ->
            testing.enabled.valueOrNull?.let { testing.restoreEnabled.set(it) }
            testing.enabled.set(enabled)
        }

        val filter = solution.getOrCreateExtension("rdDotCoverManualFilter", RdDotCoverManualFilter::class) { RdDotCoverManualFilter() }
        filter.resetExcludedNodes.advise(lifetime) { filter.canResetExcludedNodes.set(false) }

        val notifier = solution.getOrCreateExtension("rdDotCoverIdeActionsNotifier", RdDotCoverIdeActionsNotifier::class) { RdDotCoverIdeActionsNotifier() }
        notifier.saveActionPerformed.advise(lifetime) { synchronized(received) { received.add("saveActionPerformed") } }
        notifier.processStartScheduled.advise(lifetime) { synchronized(received) { received.add("processStartScheduled") } }
        notifier.processStartCompleted.advise(lifetime) { synchronized(received) { received.add("processStartCompleted") } }

        val page = solution.getOrCreateExtension("symbolServersPage", SymbolServersPage::class) { SymbolServersPage() }
        @Suppress("UNCHECKED_CAST")
        val properties = listOf(page.serverList, page.sourceLinkV3Enabed, page.useSymbolFiles, page.downloadSources,
            page.decompileMethodBodies, page.decompileProtectedAssemblies, page.showNonPublicCompiledElementsInGoto) as List<IOptProperty<Any>>
        // The first value each property takes is the saved one; a reset puts them all back.
        val saved = arrayOfNulls<Any>(properties.size)
        properties.forEachIndexed { i, property -> property.advise(lifetime) { if (saved[i] == null) saved[i] = it } }
        page.reset.advise(lifetime) { properties.forEachIndexed { i, property -> saved[i]?.let { property.set(it) } } }
    }

    fun stop() {
        wires.first.disconnect()
        lifetime.terminate()
    }

    companion object {
        /** Sizes of C/C++ types on a 64-bit target, by the type's spelling; null for a type it does not know. */
        fun sizeOf(type: String): Int? {
            val t = type.replace("const", "").replace("volatile", "").trim().replace(Regex("\\s+"), " ")
            return when {
                t.endsWith("*") || t.endsWith("&") -> 8
                t in setOf("char", "signed char", "unsigned char", "bool") -> 1
                t in setOf("short", "unsigned short", "short int") -> 2
                t in setOf("int", "unsigned", "unsigned int", "float") -> 4
                t in setOf("long", "unsigned long", "long long", "unsigned long long", "double", "size_t") -> 8
                t == "long double" -> 16
                else -> null
            }
        }

        fun start(project: Project) = BackendStandIn(project)
    }
}
