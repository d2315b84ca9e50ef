// Stand-in for the IDE platform (host): checks of the thread and the access a caller holds.
package com.intellij.util.concurrency

import com.intellij.openapi.application.ApplicationManager

object ThreadingAssertions {
    @JvmStatic
    fun assertEventDispatchThread() = ApplicationManager.getApplication().assertIsDispatchThread()

    @JvmStatic
    fun assertWriteAccess() = check(ApplicationManager.getApplication().isWriteAccessAllowed) { "Write access is required" }

    /** Reads need no lock in the stand-in, so read access is always held. */
    @JvmStatic
    fun assertReadAccess() {}
}
