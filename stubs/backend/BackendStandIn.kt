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
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rider.model.DotTraceSdkResult
import com.jetbrains.rider.model.RdDotCoverContinuousTestingHost
import com.jetbrains.rider.model.RdDotCoverIdeActionsNotifier
import com.jetbrains.rider.model.RdDotCoverLicenseHost
import com.jetbrains.rider.model.RdDotCoverManualFilter
import com.jetbrains.rider.model.SymbolServersPage
import com.jetbrains.rider.model.cppDebuggerModel
import com.jetbrains.rider.model.dotTraceSdkModel
import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.SolutionLoadResult
import com.jetbrains.rd.platform.protocol.RdDispatcher
import com.jetbrains.rider.model.RdAddOrUpdateRequest
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdNameLocation
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectFolderDescriptor
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectModelItem
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdProjectState
import com.jetbrains.rider.model.RdProjectType
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSolutionState
import com.jetbrains.rider.model.RdSyncModelRequest
import com.jetbrains.rider.model.RdSyncPrototypeRequest
import com.jetbrains.rider.model.SolutionStartupKind
import com.jetbrains.rider.model.projectModelView
import com.jetbrains.rider.model.riderSolutionLifecycle
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

class BackendStandIn private constructor(val project: Project) {
    private val lifetime = LifetimeDefinition()
    private val wires = InProcessWire.pair()
    val frontendProtocol: IProtocol = Protocol("frontend", wires.first, lifetime, RdDispatcher())
    val backendProtocol: IProtocol = Protocol("backend", wires.second, lifetime, SynchronousScheduler)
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
        bindCodeChecks(this)
        bindAltEnter(this)
        solution.openStrategy.advise(lifetime) { openSolution(it) }
    }

    private var startupStart: Long? = null
    private var coldStartup = false

    /**
     * Opens the solution the frontend asks for: says whether caches of it are here (it was opened
     * before in this process), sends its project model (the solution, its projects), and is ready
     * for work. The full start-up ends once the frontend has opened the project.
     */
    private fun openSolution(strategy: RdSolutionOpenStrategy) {
        startupStart = System.nanoTime()
        val path = File(strategy.solutionPath).absoluteFile
        coldStartup = synchronized(solutionCaches) { solutionCaches.add(path.path) }
        val lifecycle = solution.riderSolutionLifecycle
        lifecycle.startupKind.set(if (coldStartup) SolutionStartupKind.Cold else SolutionStartupKind.Warm)
        sendProjectModel(path)
        lifecycle.readyForWork.set(true)
    }

    private fun sendProjectModel(path: File) {
        val view = solution.projectModelView
        var nextId = 0
        fun add(parentId: Int?, descriptor: RdProjectModelItemDescriptor) =
            nextId++.also { view.request.fire(RdAddOrUpdateRequest(RdProjectModelItem(it, parentId, descriptor))) }

        val solutionId = add(null, RdSolutionDescriptor(null, path.isDirectory, if (path.exists()) RdSolutionState.Default else RdSolutionState.WithErrors,
            path.nameWithoutExtension, RdCustomLocation(RdPath("local", path.path)), false))

        // The files and folders of a project's folder, by name under their parent; build output and the project file left out.
        fun addContent(parentId: Int, folder: File, projectFile: File) {
            for (file in folder.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name }))) {
                if (file.name.startsWith(".") || file == projectFile || (folder == projectFile.parentFile && file.name in setOf("bin", "obj"))) continue
                if (file.isDirectory) addContent(add(parentId, RdProjectFolderDescriptor(false, false, false, false, null, null, file.name, RdNameLocation(), false)), file, projectFile)
                else add(parentId, RdProjectFileDescriptor(if (file.extension == "cs") "Compile" else "None", false, false, null, null, file.name, RdNameLocation(), false))
            }
        }

        for ((projectFile, guid) in projectFiles(path)) {
            val sdkStyle = projectFile.isFile && projectFile.readText().contains(Regex("<Project\\s+Sdk="))
            val projectId = add(solutionId, RdProjectDescriptor(projectFile.parent, false, projectFile.parentFile.name, false, sdkStyle, true, emptyList(),
                guid, projectFile.nameWithoutExtension, RdProjectType.Default, if (projectFile.isFile) RdProjectState.Default else RdProjectState.WithErrors,
                null, null, projectFile.nameWithoutExtension, RdCustomLocation(RdPath("local", projectFile.path)), false))
            addContent(projectId, projectFile.parentFile, projectFile)
        }
        view.request.fire(RdSyncPrototypeRequest())
        view.request.fire(RdSyncModelRequest())
    }

    /** The projects of a solution file, or the project files found in a solution folder; each with its guid. */
    private fun projectFiles(path: File): List<Pair<File, UUID>> {
        val extensions = setOf("csproj", "fsproj", "vbproj")
        if (!path.exists()) return emptyList()
        if (path.isDirectory) {
            return path.walkTopDown().onEnter { it == path || !it.name.startsWith(".") }.maxDepth(3)
                .filter { it.isFile && it.extension in extensions }.sorted()
                .map { it to UUID.nameUUIDFromBytes(it.path.toByteArray()) }.toList()
        }
        val projectLine = Regex("""^Project\("\{[^}]*}"\)\s*=\s*"[^"]*",\s*"([^"]+)",\s*"\{([^}]+)}"""")
        return path.readLines().mapNotNull { projectLine.find(it.trim()) }
            .map { File(path.parentFile, it.groupValues[1].replace('\\', '/')) to UUID.fromString(it.groupValues[2]) }
            .filter { it.first.extension in extensions }
    }

    /** The frontend has opened the project: the full start-up of its solution ends, and the backend is idle. */
    fun frontendOpenedProject() {
        val start = startupStart ?: return
        val took = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        solution.solutionLifecycle.fullStartupFinished.fire(SolutionLoadResult(coldStartup, took))
        solution.riderSolutionLifecycle.isBackendIdle.set(true)
    }

    /** The diagnostics, shell, logger and memory models' backend side. */
    val diagnostics = BackendDiagnostics(this)

    /** The file-system model's backend side: watch roots asked for, changes received. */
    val fileSystem = BackendFileSystem(this)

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

        /** The solutions opened in this process, whose caches a later start-up finds. */
        private val solutionCaches = HashSet<String>()
    }
}
