package com.jetbrains.cidr.meson.settings

import java.util.concurrent.atomic.AtomicInteger

/**
 * The listener of changes to the toolchains the Meson projects are loaded with. The host's
 * toolchains tell of no changes here, so only its pausing is kept: it is paused while a settings
 * screen that edits them is open, once for each pause.
 */
object MesonToolchainsListener {
    private val pauses = AtomicInteger()

    val isPaused: Boolean get() = pauses.get() > 0

    fun pauseListener() {
        pauses.incrementAndGet()
    }

    fun unpauseListener() {
        pauses.decrementAndGet()
    }
}
