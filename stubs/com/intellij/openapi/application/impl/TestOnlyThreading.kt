// Stand-in for the IDE platform (host): lock juggling for tests. The host takes no write-intent
// lock, so there is nothing to release around the action.
package com.intellij.openapi.application.impl

object TestOnlyThreading {
    fun <T> releaseTheAcquiredWriteIntentLockThenExecuteActionAndTakeWriteIntentLockBack(action: () -> T): T = action()
}
