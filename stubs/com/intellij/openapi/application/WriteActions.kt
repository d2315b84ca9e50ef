// Stand-in for the IDE platform (host): a write action on the event thread, run from a coroutine.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [action] on the event thread inside a write action and returns its result. */
suspend fun <T> edtWriteAction(action: () -> T): T =
    withContext(Dispatchers.EDT) { ApplicationManager.getApplication().runWriteAction(com.intellij.openapi.util.Computable(action)) }
