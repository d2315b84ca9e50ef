// Stand-in for the IDE platform (host): power save mode, switched by the user; each switch is told
// on the application's message bus.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

object PowerSaveMode {
    @Volatile
    private var enabled = false

    interface Listener {
        fun powerSaveStateChanged()
    }

    @JvmField
    val TOPIC = Topic("PowerSaveMode", Listener::class.java)

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).powerSaveStateChanged()
    }
}
