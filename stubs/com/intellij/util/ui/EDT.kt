// Stand-in for the IDE platform (host): the event thread, which is Swing's.
package com.intellij.util.ui

import javax.swing.SwingUtilities

object EDT {
    @JvmStatic
    fun isCurrentThreadEdt(): Boolean = SwingUtilities.isEventDispatchThread()
}
