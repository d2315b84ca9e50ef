/*
 * Runs Meson setup on the profile's build directory, using the environment from the preparation
 * step. Once that directory already holds Meson's coredata file, it reconfigures or wipes instead.
 * Output goes to processOutput while the exit code is awaited. An executable that is not found, a
 * process that never started, or a failure code each marks the workspace loaded, logs the outcome
 * and throws. Any other result is logged as success.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.meson.MesonWorkspace
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.fus.MesonEventsUsagesCollector
import com.jetbrains.cidr.meson.fus.RELOAD_EXIT_CODE
import com.jetbrains.cidr.meson.instance.MesonCommand
import com.jetbrains.cidr.meson.instance.MesonRunner
import com.jetbrains.cidr.meson.instance.runMesonAsync
import com.jetbrains.cidr.project.workspace.CidrWorkspaceManager

import java.nio.file.Path
import kotlin.io.path.exists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * cppEnvironment decides which host Meson runs on and which file system shouldReconfigure checks.
 */
internal class MesonResolverReloadStep(
  private val cppEnvironment: CPPEnvironment
) : MesonResolverStep<Unit>() {

  override val name: String = "reload"

  override val displayName: String = MesonBundle.message("resolver.reload.step.display.name")

  @Suppress("UnstableApiUsage")
  override suspend fun doExecute(resolverContext: MesonResolverContext): Unit = resolverContext.run {
    val profile = projectSettings.profile()
    val buildDirectory = profile.buildDir
    val setupOptions = profile.setupOptions

    var command = MesonCommand.Setup(buildDirectory, setupOptions)
    // A first run uses plain setup; once coredata.dat exists, resolverPolicy.shouldWipe chooses
    // between wipe and reconfigure.
    if (shouldReconfigure(projectPath, buildDirectory)) {
      command = when {
        resolverPolicy.shouldWipe -> command.wipe()
        else -> command.reconfigure()
      }
    }

    val exitCode = withContext(Dispatchers.IO) {
      // coroutineScope returns only after every coroutine started in it by runMesonAsync has
      // finished, so no reader outlives this step.
      coroutineScope {
        val processResult = runMesonAsync(
          this, MesonRunner.Parameters(
                  project, cppEnvironment,
                  projectPath, profile.mesonExecutable,
                  command,
                  analyticsEvent = false
                )
        )
        processOutput(resolverContext, processResult.output)
        processResult.exitCode.await()
      }
    }
    // The checks run in this order. The two singleton results are matched by equality and
    // FailureCode by type, so its code can go into the message.
    if (exitCode == MesonRunner.ProcessResult.ExecutableNotFound) {
      notifyMesonFailed(resolverContext)
      RELOAD_EXIT_CODE.log(MesonEventsUsagesCollector.ExitCode.ExecutableNotFound)
      throw MesonNotFoundException()
    }
    if (exitCode == MesonRunner.ProcessResult.ProcessNotStarted) {
      notifyMesonFailed(resolverContext)
      RELOAD_EXIT_CODE.log(MesonEventsUsagesCollector.ExitCode.ProcessNotStarted)
      throw MesonResolverException(MesonBundle.message("resolver.meson.not.started"))
    }
    if (exitCode is MesonRunner.ProcessResult.FailureCode) {
      notifyMesonFailed(resolverContext)
      RELOAD_EXIT_CODE.log(MesonEventsUsagesCollector.ExitCode.Failure)
      throw MesonResolverException(MesonBundle.message("resolver.meson.failed", exitCode.code))
    }
    RELOAD_EXIT_CODE.log(MesonEventsUsagesCollector.ExitCode.Success)
  }

  /**
   * With projectPath /p and buildDirectory build, this checks /p/build/meson-private/coredata.dat.
   * An absolute buildDirectory replaces /p, as Path.resolve does.
   */
  private fun shouldReconfigure(projectPath: Path, buildDirectory: String): Boolean {
    return try {
      val mesonPrivateData = projectPath
        .resolve(buildDirectory)
        .resolve(MESON_PRIVATE_DIRECTORY)
        .resolve(MESON_COREDATA_FILE)
      when {
        // On a remote host, the same absolute path string is looked up on that machine rather than
        // locally.
        cppEnvironment.hostMachine.isRemote -> cppEnvironment.hostMachine
          .getPath(mesonPrivateData.toAbsolutePath().toString())
          .exists()
        else -> mesonPrivateData.exists()
      }
    }
    catch (_: Exception) {
      // Any error while checking counts as not configured, so a plain setup runs.
      false
    }
  }

  /**
   * Called only on failure paths, just before each throw, so the workspace is marked loaded even
   * though the run did not succeed.
   */
  private fun notifyMesonFailed(resolverContext: MesonResolverContext) {
    val mesonWorkspace = MesonWorkspace.getInstance(resolverContext.project)
    CidrWorkspaceManager.getInstance(resolverContext.project).markLoaded(mesonWorkspace)
  }

  companion object {
    private const val MESON_PRIVATE_DIRECTORY = "meson-private"
    private const val MESON_COREDATA_FILE = "coredata.dat"
  }
}
