package com.jetbrains.rider.diagnostics

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.troubleshooting.GeneralTroubleInfoCollector
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rider.model.diagnosticsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.protocol
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderBackendTroubleInfoCollector : GeneralTroubleInfoCollector {
  override fun getTitle() = "Backend"

  override fun collectInfo(project: Project): String {
    // On the EDT the call runs under a cancellable modal progress; failure or cancellation returns
    // the "not ready" text instead.
    return if (application.isDispatchThread) {
      project.solution.diagnosticsModel.getGeneralInfo.runSynchronouslyUnderProgress(
        project,
        project.lifetime,
        RdClientDotnetBundle.message("collecting.troubleshooting.information"),
        true,
        Unit,
        "Backend is not ready yet. Try to call it one more time later.\n\n")
    }
    else {
      // run on the EDT and call synchronously while message pumping is suppressed
      val localLifetime = project.lifetime.createNested()
      // Off the EDT the call is made on the EDT while this thread waits; any exception is logged
      // and yields an empty string.
      UIUtil.invokeAndWaitIfNeeded(Computable<String> {
        try {
          project.protocol.scheduler.asRdDispatcher.allowBackgroundThreadAndSuppressPumping(localLifetime.lifetime)

          project.solution.diagnosticsModel.getGeneralInfo.callSynchronously(
            Unit,
            project.protocol,
            localLifetime,
            RpcTimeouts.default) ?: ""
        }
        catch (e : Throwable) {
          thisLogger().error(e)
          ""
        }
        finally {
          // Ending the nested lifetime ends the pumping suppression and the call scoped to it,
          // whether the call succeeded or threw.
          localLifetime.terminate()
        }
      })
    }
  }
}
