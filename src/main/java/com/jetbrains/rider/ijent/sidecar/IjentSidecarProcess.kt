/*
 * Launches a bundled .NET sidecar worker and links it to the IDE over an RD protocol. `start`
 * registers a kill hook on the lifetime, then `createWorkerProcess` builds a server-side socket
 * protocol, takes the sidecar model from it, prepares a port and launches the worker with that
 * port as an argument. The worker's output is stripped of ANSI escapes and sent to the IDE log.
 * The scheduler, wire, protocol and process handler are all bound to the lifetime given to
 * `start`.
 */
package com.jetbrains.rider.ijent.sidecar

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.AnsiEscapeDecoder
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.intellij.platform.eel.provider.asEelPath
import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.platform.eel.provider.toEelApi
import com.intellij.platform.ijent.IjentApi
import com.intellij.util.io.BaseOutputReader
import com.jetbrains.ijent.sidecar.models.IjentSidecarModel
import com.jetbrains.ijent.sidecar.models.getIjentSidecarModel
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rider.BundledAssemblyLauncherInfo
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.environment.RiderEnvironment
import com.jetbrains.rider.environment.prepareServerPort
import com.jetbrains.rider.launchers.DefaultBundledAssemblyLauncher
import com.jetbrains.rider.launchers.inRiderEnv.CanRunInRiderEnvironment
import com.jetbrains.rider.launchers.inRiderEnv.InRiderEnvironmentAssemblyLauncherBuilder

import java.nio.file.Path

/**
 * Holds the protocol model and environment next to the process handler, so callers reach the
 * worker's RD model through the same object that controls the process.
 */
class IjentSidecarProcess(
  val lifetime: Lifetime,
  val model: IjentSidecarModel,
  val environment: RiderEnvironment,
  commandLine: GeneralCommandLine,
) : KillableProcessHandler(commandLine) {
  companion object {
    private val logger: Logger = Logger.getInstance(IjentSidecarProcess::class.java)

    /**
     * Registers the kill hook before the process exists. If the lifetime ends while the worker is
     * still being created, the hook finds no process, and the worker is killed once it is made.
     */
    suspend fun start(lifetime: Lifetime, environment: RiderEnvironment): IjentSidecarProcess {
      var process: IjentSidecarProcess? = null
      lifetime.onTermination {
        val processToKill = process ?: return@onTermination
        // Skips the kill when the worker is already stopping or stopped, so a natural exit is not
        // followed by a redundant kill.
        if (!processToKill.isProcessTerminating && !processToKill.isProcessTerminated) {
          processToKill.killProcess()
        }
      }
      return createWorkerProcess(lifetime, environment).also {
        // The field is set before the liveness check. If termination runs after this assignment,
        // the hook sees the process; if it ran earlier, the check below handles it.
        process = it
        if (!lifetime.isAlive) it.killProcess()
      }
    }

    private suspend fun createWorkerProcess(processLifetime: Lifetime, environment: RiderEnvironment): IjentSidecarProcess {
      // The protocol must exist before the port is prepared, because `prepareServerPort` takes it.
      // The resulting port becomes the worker's first argument.
      val protocol = createProtocol(processLifetime)
      val model = protocol.getIjentSidecarModel()

      val port = environment.prepareServerPort(processLifetime, protocol)

      val commandLine = createWorkerCommandLine(environment, port)

      val process = IjentSidecarProcess(processLifetime, model, environment, commandLine)
      // The listener is added before `startNotify`, which begins output reading, so no early
      // output escapes logging.
      process.addProcessListener(TextAndTerminationListener())
      process.startNotify()
      return process
    }

    private fun createProtocol(lifetime: Lifetime): Protocol {
      // One scheduler thread serves both the protocol and its wire, and it stops with the
      // lifetime.
      val scheduler = SingleThreadScheduler(lifetime, "IJent Sidecar Scheduler")
      // Server identity and `SocketWire.Server` make the IDE side listen. No fixed port is given
      // to the wire.
      return Protocol(
        name = "Rider Frontend to IJent Sidecar",
        serializers = Serializers(IdeRootMarshallersProvider),
        identity = Identities(IdKind.Server),
        scheduler = scheduler,
        wire = SocketWire.Server(lifetime, scheduler, null, "FrontendToIjentSidecar"),
        lifetime = lifetime
      )
    }

    private suspend fun createWorkerCommandLine(riderEnvironment: RiderEnvironment, protocolPort: Int): GeneralCommandLine {
      // The safe cast gives null for non-IJent APIs, so `ijentPid` is null and only the port is
      // passed. For example, port 5000 with pid 1234 gives arguments "5000" and "1234".
      val api = riderEnvironment.descriptor.toEelApi() as? IjentApi
      val ijentPid = api?.ijentProcessInfo?.remotePid?.value
      // The IJent process id is passed along when the environment runs on IJent
      val args = if (ijentPid != null) {
        arrayOf(protocolPort.toString(), ijentPid.toString())
      }
      else {
        arrayOf(protocolPort.toString())
      }
      return RiderIjentSidecarLauncher.prepareForEnvironment(riderEnvironment, params = args)
        .fillCommandLine(GeneralCommandLine())
    }
  }

  private object RiderIjentSidecarLauncher : CanRunInRiderEnvironment {
    override suspend fun prepareForEnvironment(
      environment: RiderEnvironment, cpuKind: CPUKind, vararg params: String,
    ): BundledAssemblyLauncherInfo {
      // The runtime config below is resolved from this same executable path and its parent
      // directory.
      val workerDll = environment.findFileInBundledBinDir("JetBrains.Ijent.Sidecar.exe")
      return InRiderEnvironmentAssemblyLauncherBuilder
        .create(environment)
        .runOnNetCore(getRuntimeConfig(workerDll))
        .withBundledDotNet()
        .withPathToExecutable(workerDll)
        .withAdditionalArguments(*params)
        .withEnvironment(environment = getEnvironment(environment))
        .build()
    }

    /**
     * Passes the IDE log directory in the target environment's own path form, so the worker can
     * use it where it runs.
     */
    private fun getEnvironment(environment: RiderEnvironment): Map<String, String> {
      return mapOf(
        "RESHARPER_HOST_LOG_DIR" to environment.getLogDirectory().asEelPath().toString()
      )
    }

    private fun getRuntimeConfig(assemblyPath: Path): Path {
      return DefaultBundledAssemblyLauncher.getRuntimeConfig(assemblyPath, assemblyPath.parent, false, assemblyPath.getEelDescriptor())
    }
  }

  /**
   * Mostly-silent reader options fit a worker that writes output only now and then.
   */
  override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.forMostlySilentProcess()

  private class TextAndTerminationListener : ProcessListener {
    private val escapeDecodes = AnsiEscapeDecoder()

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      // Text is trimmed before decoding. The callback's type argument is ignored, and routing uses
      // the original `outputType`: stderr is logged as a warning, while stdout, system and any
      // other type are logged as info.
      escapeDecodes.escapeText(event.text.trim(), outputType) { text, _ ->
        when {
          ProcessOutputType.isStdout(outputType) -> logger.info("IjentSidecar - stdout: $text")
          ProcessOutputType.isSystem(outputType) -> logger.info("IjentSidecar - system: $text")
          ProcessOutputType.isStderr(outputType) -> logger.warn("IjentSidecar - stderr: $text")
          else -> logger.info("IjentSidecar - unknown: $text")
        }
      }
    }
  }
}
