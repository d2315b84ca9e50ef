package com.jetbrains.rider.services

import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * Runs [action] behind a modal progress titled [title] and waits for it; the user may cancel it
 * where [isCancelable], and then [onCancel] runs and the result is null.
 */
fun <T> runWithModalProgress(project: Project, title: String, isCancelable: Boolean, onCancel: () -> Unit, action: suspend CoroutineScope.() -> T): T? =
  try {
    runWithModalProgressBlocking(project, title, isCancelable, action)
  }
  catch (e: CancellationException) {
    onCancel()
    null
  }

/**
 * Shows a modal progress until [lifetime] ends. A cancellation by the user throws
 * CancellationException.
 */
fun showModalProgress(project: Project, lifetime: Lifetime, title: String, isCancelable: Boolean) {
  runWithModalProgressBlocking(project, title, isCancelable) {
    suspendCancellableCoroutine<Unit> { continuation -> lifetime.onTermination { if (continuation.isActive) continuation.resume(Unit) } }
  }
}
