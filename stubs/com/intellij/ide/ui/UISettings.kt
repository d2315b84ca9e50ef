// Stand-in for the IDE platform (host): the appearance settings, whose changes are announced to
// the listeners of UISettingsListener.TOPIC on the application's message bus.
package com.intellij.ide.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.util.messages.Topic

fun interface UISettingsListener {
    fun uiSettingsChanged(uiSettings: UISettings)

    companion object {
        @JvmField
        val TOPIC = Topic(UISettingsListener::class.java)
    }
}

@Service(Service.Level.APP)
class UISettings {
    fun fireUISettingsChanged() {
        ApplicationManager.getApplication().messageBus.syncPublisher(UISettingsListener.TOPIC).uiSettingsChanged(this)
    }

    companion object {
        @JvmStatic
        fun getInstance(): UISettings = ApplicationManager.getApplication().getService(UISettings::class.java)
    }
}
