// Stand-in for the IDE platform (host): whether the settings dialog may open as a non-modal window,
// and whether the host shows the toggle for it. A plug-in registers its own as the application
// service; without one, the host's own lets the user choose with that toggle.
package com.intellij.openapi.options

import com.intellij.openapi.application.ApplicationManager

interface NonModalSettingsPolicy {
    val isNonModalSettingsEnabled: Boolean
    val isNonModalSettingsWindowSettingVisible: Boolean

    companion object {
        @JvmStatic
        fun getInstance(): NonModalSettingsPolicy =
            ApplicationManager.getApplication().getService(NonModalSettingsPolicy::class.java) ?: HostNonModalSettingsPolicy
    }
}

/** The host's own policy: non-modal when the user ticked the toggle, which is shown. */
object HostNonModalSettingsPolicy : NonModalSettingsPolicy {
    @Volatile
    var userChoice: Boolean = false

    override val isNonModalSettingsEnabled: Boolean get() = userChoice
    override val isNonModalSettingsWindowSettingVisible: Boolean get() = true
}
