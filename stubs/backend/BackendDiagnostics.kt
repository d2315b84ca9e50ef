// Stand-in for the backend process's diagnostics, which cannot be had here. It binds the backend
// side of the diagnostics, shell, logger and memory models and answers from its own state: the
// runtime it runs on, the log it writes, the trace categories it was sent and its memory.
package backend

import com.intellij.openapi.application.PathManager
import com.jetbrains.ide.model.loggers.loggerModel
import com.jetbrains.rider.model.RdMemoryUsageIndicator
import com.jetbrains.rider.model.RdMemoryUsageState
import com.jetbrains.rider.model.diagnosticsModel
import com.jetbrains.rider.model.rdShellModel
import java.io.File
import java.lang.management.ManagementFactory
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class BackendDiagnostics(private val backend: BackendStandIn) {
    private val started = System.currentTimeMillis()
    private val protocol = backend.backendProtocol

    val runtime = "${System.getProperty("java.vm.name")} ${System.getProperty("java.runtime.version")} (${System.getProperty("os.name")} ${System.getProperty("os.arch")})"

    /** The log this backend writes. */
    val logFile = File(PathManager.getLogPath(), "backend/backend-${ProcessHandle.current().pid()}-${System.identityHashCode(this)}.log")

    /** The trace categories the frontend asked for last. */
    @Volatile
    var traceCategories: List<String> = emptyList()
        private set

    private val memoryIndicator = backend.solution.getOrCreateExtension("rdMemoryUsageIndicator", RdMemoryUsageIndicator::class) { RdMemoryUsageIndicator() }
    private val memoryTimer: Timer

    init {
        logFile.parentFile.mkdirs()
        log("Backend started for ${backend.project.name}")
        protocol.rdShellModel.backendRuntime.set(runtime)
        val logger = protocol.loggerModel
        logger.backendLogFilePath.set(logFile.path)
        logger.traceCategories.advise(protocol.lifetime) { categories ->
            traceCategories = categories
            synchronized(backend.received) { backend.received.add("traceCategories") }
            log("Trace categories: ${categories.joinToString()}")
        }
        backend.solution.diagnosticsModel.getGeneralInfo.set { _ -> generalInfo().also { log("General info requested") } }
        publishMemoryUsage()
        memoryTimer = fixedRateTimer("backend memory", daemon = true, initialDelay = 1000, period = 1000) { publishMemoryUsage() }
        protocol.lifetime.onTermination { memoryTimer.cancel() }
    }

    fun generalInfo(): String = buildString {
        val memory = currentMemoryUsage()
        appendLine("Backend: stand-in in process ${ProcessHandle.current().pid()}")
        appendLine("Runtime: $runtime")
        appendLine("Solution: ${backend.project.name} at ${backend.project.basePath}")
        appendLine("Uptime: ${(System.currentTimeMillis() - started) / 1000} s")
        appendLine("Threads: ${Thread.activeCount()}")
        appendLine("Managed heap: ${memory.managedHeapUsed / (1024 * 1024)} of ${memory.managedHeap / (1024 * 1024)} MB")
        appendLine("Trace categories: ${traceCategories.joinToString().ifEmpty { "none" }}")
    }

    /** Tells the frontend the memory this process uses now. */
    fun publishMemoryUsage() = memoryIndicator.state.set(currentMemoryUsage())

    private fun currentMemoryUsage(): RdMemoryUsageState {
        val heap = ManagementFactory.getMemoryMXBean().heapMemoryUsage
        val workingSet = File("/proc/self/status").takeIf { it.canRead() }?.readLines()
            ?.firstOrNull { it.startsWith("VmRSS:") }?.split(Regex("\\s+"))?.getOrNull(1)?.toLongOrNull()?.times(1024)
            ?: Runtime.getRuntime().totalMemory()
        val gcCount = ManagementFactory.getGarbageCollectorMXBeans().sumOf { it.collectionCount.coerceAtLeast(0) }.toInt()
        return RdMemoryUsageState(workingSet, heap.committed, heap.used, gcCount)
    }

    private fun log(line: String) {
        synchronized(this) { logFile.appendText("${System.currentTimeMillis()} $line\n") }
    }
}
