// Stand-in for the .NET sidecar the frontend starts in an environment, which cannot be had here.
// The .NET runtime's stand-in starts it with the port of the frontend's protocol server (and, for a
// machine reached through an agent, the agent's process id). It connects back on that port, binds
// its side of the sidecar model and answers each call from the file it names; a call it cannot
// answer gets the error as its fault. It logs each call to IjentSidecar.log in the log directory
// its environment variable names, and ends when the connection does.
package sidecar

import com.jetbrains.ijent.sidecar.models.RdAssemblyName
import com.jetbrains.ijent.sidecar.models.getIjentSidecarModel
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    val port = args[0].toInt()
    val lifetime = LifetimeDefinition()
    val scheduler = SingleThreadScheduler(lifetime, "IJent Sidecar Scheduler")
    val wire = SocketWire.Client(lifetime, scheduler, port, "IjentSidecarToFrontend")
    val protocol = Protocol("IJent Sidecar to Frontend", Serializers(), Identities(IdKind.Client), scheduler, wire, lifetime)
    // Bound on the scheduler, so the calls that came first are delivered after the handlers are set.
    scheduler.queue {
        val model = protocol.getIjentSidecarModel()
        model.getAssemblyName.set { path -> logged("getAssemblyName", path) { RdAssemblyName(DotNetFiles.assemblyName(Path.of(path))) } }
        model.getFileVersionInfo.set { path -> logged("getFileVersionInfo", path) { DotNetFiles.fileVersionInfo(Path.of(path)) } }
    }
    println("Connected to the frontend on port $port")

    val disconnected = CountDownLatch(1)
    wire.connected.advise(lifetime) { if (!it) disconnected.countDown() }
    disconnected.await()
    println("The frontend disconnected")
    lifetime.terminate()
}

private fun <T> logged(call: String, path: String, answer: () -> T): T {
    val result = runCatching(answer)
    System.getenv("RESHARPER_HOST_LOG_DIR")?.let { dir ->
        val line = "$call $path: " + result.fold({ "answered" }, { "failed: ${it.message}" }) + "\n"
        Files.writeString(Path.of(dir, "IjentSidecar.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    }
    return result.getOrThrow()
}
