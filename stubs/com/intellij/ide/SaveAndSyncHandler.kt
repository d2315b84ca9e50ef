// Stand-in for the IDE platform (host): the periodic refresh of files from disk, which plug-ins
// can hold off for a while. Each hold and its end is printed as a host event.
package com.intellij.ide

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.application.AccessToken
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service(Service.Level.APP)
class SaveAndSyncHandler {
    private val reasons = mutableListOf<String>()

    /** The reasons periodic refresh is held off for now; refresh runs when there is none. */
    val suppressionReasons: List<String> get() = synchronized(reasons) { reasons.toList() }

    fun suppressPeriodicRefresh(reason: String): AccessToken {
        synchronized(reasons) { reasons.add(reason) }
        StandInHost.event("Periodic refresh suppressed: $reason")
        return object : AccessToken() {
            private var finished = false

            override fun finish() {
                synchronized(reasons) {
                    if (finished) return
                    finished = true
                    reasons.remove(reason)
                }
                StandInHost.event("Periodic refresh resumed: $reason")
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): SaveAndSyncHandler = ApplicationManager.getApplication().getService(SaveAndSyncHandler::class.java)
    }
}
