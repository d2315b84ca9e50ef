// Stand-in for the backend process, editor side: it takes the frontend's patches and requests and
// notes and prints each, answers the shell's ping from its main thread once what was queued there
// before has run, hears the power save mode, and asks the frontend to show lookups.
package backend

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.patchEngineModel
import com.jetbrains.rider.model.powerSaveModeModel
import com.jetbrains.rider.model.rdShellModel
import java.util.concurrent.Executors

class BackendEditorSide(private val protocol: IProtocol, solution: Solution) {
    /** What reached the editor side, one line each. */
    val received = mutableListOf<String>()

    private val mainThread = Executors.newSingleThreadExecutor { Thread(it, "backend main thread").apply { isDaemon = true } }
    private val engine = protocol.patchEngineModel

    init {
        val shell = protocol.rdShellModel
        shell.ping.set { _, _ -> RdTask<Unit>().also { task -> mainThread.execute { task.set(Unit) } } }
        shell.initialized.set(true)
        engine.request.set { request -> note("request $request") }
        engine.patch.advise(protocol.lifetime) { patch -> note("patch $patch") }
        solution.powerSaveModeModel.isPowerSaveMode.advise(protocol.lifetime) { note("power save mode $it") }
        protocol.lifetime.onTermination { mainThread.shutdownNow() }
    }

    /** Queues [work] on the backend's main thread; a ping waits for it. */
    fun runOnMainThread(work: Runnable) = mainThread.execute(work)

    /** Sends the frontend a step of a backend patch, such as a lookup to show. */
    fun sendPatchItem(item: RdPatchItem) = engine.patchItem.fire(item)

    private fun note(line: String) {
        synchronized(received) { received.add(line) }
        println("[backend] $line")
    }
}
