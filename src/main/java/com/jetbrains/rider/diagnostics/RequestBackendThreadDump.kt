/*
 * Launches a coroutine in the caller's scope that builds an automatic-diagnostics thread dump
 * request from the description and sends it to the running backends, returning the Job so callers
 * can wait for or cancel it.
 */
package com.jetbrains.rider.diagnostics

import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.environment.local.RiderLocalEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object RiderBackendThreadDumper {
  fun requestBackendThreadDumpAsync(scope: CoroutineScope, requestDescription: String): Job {
    return scope.launch {
      val request = CollectThreadDumpRequest.automaticDiagnostics(requestDescription)
      RiderLocalEnvironment.requestThreadDumpForRunningRiderBackends(request)
    }
  }
}
