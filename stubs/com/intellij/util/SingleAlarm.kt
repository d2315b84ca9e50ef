// Stand-in for the IDE platform (host): a task run once after a delay on the event thread; each new
// request starts the delay again, so a burst of requests runs it once.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

class SingleAlarm private constructor(delay: Int, parentDisposable: Disposable, task: () -> Unit) : Disposable {
    private val timer = Timer(delay) { task() }.apply { isRepeats = false }

    init {
        Disposer.register(parentDisposable, this)
    }

    fun cancelAndRequest() = timer.restart()

    override fun dispose() = timer.stop()

    companion object {
        @JvmStatic
        fun singleEdtAlarm(delay: Int, parentDisposable: Disposable, task: () -> Unit) = SingleAlarm(delay, parentDisposable, task)
    }
}
