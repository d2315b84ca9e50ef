/*
 * Supplies the "Backend" section of the troubleshooting report by asking the backend's diagnostics
 * model for its general info over the protocol. On the event dispatch thread the call runs behind
 * a cancelable modal progress through runSynchronouslyUnderProgress, and that path returns a "not
 * ready" message when the call fails or is cancelled. From any other thread it switches to the EDT
 * and calls synchronously while message pumping is suppressed, returning an empty string on
 * failure. Each path uses a nested child of the project lifetime and terminates it before
 * returning, so nothing outlives the request.
 */
@file:JvmName("RiderBackendTroubleInfoCollectorKt")

package com.jetbrains.rider.diagnostics

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsContexts
import com.intellij.troubleshooting.GeneralTroubleInfoCollector
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rider.model.diagnosticsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.protocol
import com.jetbrains.rider.services.showModalProgress
import com.jetbrains.rider.settings.RdClientDotnetBundle
import java.util.concurrent.CancellationException

class RiderBackendTroubleInfoCollector : GeneralTroubleInfoCollector {
  override fun getTitle() = "Backend"

  override fun collectInfo(project: Project): String {
    // The branch depends on the calling thread: on the EDT a modal progress can run, and elsewhere
    // the work has to be moved onto the EDT first.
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
      // Blocks the calling background thread until the lambda has run on the EDT, so collectInfo
      // still returns the finished text.
      UIUtil.invokeAndWaitIfNeeded(Computable<String> {
        try {
          // Suppression lasts only as long as localLifetime, so the finally block below also ends
          // it.
          project.protocol.scheduler.asRdDispatcher.allowBackgroundThreadAndSuppressPumping(localLifetime.lifetime)

          // A null reply becomes an empty string, so the report never prints "null".
          project.solution.diagnosticsModel.getGeneralInfo.callSynchronously(
            Unit,
            project.protocol,
            localLifetime,
            RpcTimeouts.default) ?: ""
        }
        catch (e : Throwable) {
          // Any failure, including a timeout under RpcTimeouts.default, is logged and leaves this
          // section empty instead of aborting the whole report.
          thisLogger().error(e)
          ""
        }
        finally {
          // Runs on success and on failure, ending the pumping suppression and any pending call
          // tied to this lifetime.
          localLifetime.terminate()
        }
      })
    }
  }
}

/**
 * Starts the call on a nested lifetime and shows a modal progress bound to that lifetime, then
 * returns the reply or errorResult.
 */
internal fun <TReq, TRes> IRdCall<in TReq, out TRes>.runSynchronouslyUnderProgress(
  project: Project,
  lifetime: Lifetime,
  @NlsContexts.ProgressTitle title: String,
  isCancelable: Boolean = false,
  req: TReq,
  errorResult: TRes
): TRes {
  val taskLifetimeDef = lifetime.createNested()
  // Stays errorResult unless the success callback replaces it, which covers errors and user
  // cancellation.
  var result: TRes = errorResult

  val promise = start(taskLifetimeDef, req).toAsyncPromise(taskLifetimeDef)
  promise.onSuccess { it ->
    result = it
    // Ending the task lifetime here and in onError is what closes the modal progress.
    taskLifetimeDef.terminate()
  }.onError {
    taskLifetimeDef.terminate()
  }

  try {
    showModalProgress(project, taskLifetimeDef, title, isCancelable)
  }
  catch (e: CancellationException) {
    // When the user cancels, terminating the lifetime also cancels the pending call, and the
    // function falls through with errorResult.
    taskLifetimeDef.terminate()
  }

  return result
}
