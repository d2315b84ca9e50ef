// Stand-in for the IDE platform (host): event thread helpers and scaled sizes.
package com.intellij.util.ui

import com.intellij.openapi.util.Computable
import java.awt.Dimension
import javax.swing.SwingUtilities

object UIUtil {
    /** Computes on the event thread, waiting for it from another thread. */
    @JvmStatic
    fun <T> invokeAndWaitIfNeeded(computable: Computable<T>): T {
        if (SwingUtilities.isEventDispatchThread()) return computable.compute()
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching { computable.compute() } }
        return result!!.getOrThrow()
    }

    /** Runs on the event thread: at once when on it, else later. */
    @JvmStatic
    fun invokeLaterIfNeeded(runnable: Runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeLater(runnable)
    }
}

/** A size in pixels; the stand-in does not scale. */
class JBDimension(width: Int, height: Int) : Dimension(width, height)
