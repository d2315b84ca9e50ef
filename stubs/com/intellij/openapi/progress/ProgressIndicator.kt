// Stand-in for the IDE platform (host): the progress of a task, and whether it was cancelled.
package com.intellij.openapi.progress

interface ProgressIndicator {
    val isCanceled: Boolean
}
