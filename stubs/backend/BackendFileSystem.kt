// Stand-in for the backend process's file-system side: once the frontend has opened the project, it
// asks for the solution's folder to be watched recursively and for the watch roots to be synced, and
// records each change the frontend reports, one line each ("Created /path").
package backend

import com.jetbrains.rd.ide.model.RdPath
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdSyncRequest
import com.jetbrains.rider.model.RdWatchRootInfo
import com.jetbrains.rider.model.fileSystemModel
import java.io.File
import javax.swing.SwingUtilities

class BackendFileSystem(private val backend: BackendStandIn) {
    private val model = backend.solution.fileSystemModel

    /** The changes the frontend reported, in order. */
    val deltas = mutableListOf<String>()

    /** How many sync requests the frontend has answered. */
    @Volatile
    var syncsReady = 0
        private set

    init {
        model.change.advise(Lifetime.Eternal) { batch ->
            synchronized(deltas) { batch.deltas.forEach { deltas.add("${it.type} ${it.path.value}") } }
        }
        var solutionFolder: File? = null
        backend.solution.openStrategy.advise(Lifetime.Eternal) { strategy ->
            solutionFolder = File(strategy.solutionPath).absoluteFile.let { if (it.isDirectory) it else it.parentFile }
        }
        // The frontend hears the protocol on its event thread.
        backend.solution.solutionLifecycle.fullStartupFinished.advise(Lifetime.Eternal) {
            val folder = solutionFolder ?: return@advise
            val ask = {
                watch(folder, recursive = true)
                requestSync()
            }
            // Done before the frontend's opening returns, so what it logs belongs to the opening.
            if (SwingUtilities.isEventDispatchThread()) ask() else SwingUtilities.invokeAndWait(ask)
        }
    }

    fun watch(folder: File, recursive: Boolean) {
        model.watchRoots[RdPath("local", folder.path)] = RdWatchRootInfo(recursive)
    }

    fun unwatch(folder: File) {
        model.watchRoots.remove(RdPath("local", folder.path))
    }

    fun requestSync() {
        val request = RdSyncRequest()
        request.ready.advise(Lifetime.Eternal) { syncsReady++ }
        model.syncRequest.fire(request)
    }
}
