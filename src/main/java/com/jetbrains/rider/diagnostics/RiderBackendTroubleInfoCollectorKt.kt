@file:JvmName("RiderBackendTroubleInfoCollectorKt")

package com.jetbrains.rider.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.services.showModalProgress
import java.util.concurrent.CancellationException

/**
 * Blocks the caller behind a modal progress until the call succeeds, fails or is cancelled;
 * returns errorResult unless a result arrived first.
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
  var result: TRes = errorResult

  val promise = start(taskLifetimeDef, req).toAsyncPromise(taskLifetimeDef)
  promise.onSuccess { it ->
    result = it
    taskLifetimeDef.terminate()
  }.onError {
    taskLifetimeDef.terminate()
  }

  try {
    showModalProgress(project, taskLifetimeDef, title, isCancelable)
  }
  catch (e: CancellationException) {
    // Cancellation is swallowed here, so the caller gets errorResult unless a result had already
    // been stored.
    taskLifetimeDef.terminate()
  }

  return result
}
