package com.jetbrains.rider.intentions.altEnter

import com.intellij.codeInsight.daemon.impl.IntentionsUI
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicInteger

/** The project's light bulb, which stays while a hide of it is suppressed. */
class DotNetIntentionsUI(project: Project) : IntentionsUI(project) {
    private val suppressions = AtomicInteger()

    /** Keeps the bulb from hiding until the returned disposable is disposed. */
    fun suppressHide(): Disposable {
        suppressions.incrementAndGet()
        return object : Disposable {
            private var disposed = false
            override fun dispose() {
                if (!disposed) { disposed = true; suppressions.decrementAndGet() }
            }
        }
    }

    override fun hide() {
        if (suppressions.get() == 0) super.hide()
    }
}
