// Stand-in for the thin-client layer (host): actions the backend performs. Performing one sends
// the backend its action id with the timestamp models the registered providers make from the data
// context; while it is sent, the action's continuation holder takes what the action must still
// wait for. A customization changes how a frontend action that the backend performs is updated.
package com.jetbrains.rdclient.actions.base

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.RdExecuteActionRequest
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.client.ClientProjectSession
import com.jetbrains.rdclient.requests.FrontendAsyncRequest
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.services.IdeBackend
import java.awt.event.InputEvent

interface ActionContinuation {
    suspend fun await()
}

class ActionContinuationHolder {
    @Volatile
    var continuation: ActionContinuation? = null
        private set

    fun setContinuation(continuation: ActionContinuation) {
        this.continuation = continuation
    }
}

private val currentHolder = ThreadLocal<ActionContinuationHolder?>()

/** The holder of the backend action being performed on this thread; null when none is. */
fun getActionContinuationHolder(): ActionContinuationHolder? = currentHolder.get()

open class BackendDelegatingAction(val backendActionId: String) : AnAction() {
    /** Enabled where a backend is; the customizations plugin.xml registers for the frontend action id (`actionId`) decide instead where there are any. */
    override fun update(e: AnActionEvent) {
        val frontendActionId = ActionManager.getInstance().getId(this) ?: backendActionId
        val customizations = StandInHost.extensionAttributes(BackendDelegatingActionCustomization.EP_NAME.name)
            .zip(BackendDelegatingActionCustomization.EP_NAME.extensionList).filter { it.first["actionId"] == frontendActionId }
        e.presentation.isEnabled = if (customizations.isEmpty()) e.project?.getUserData(ClientProjectSession.KEY) != null
            else customizations.all { it.second.frontendUpdate(frontendActionId, e.dataContext, e.presentation, e.place, null) }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val session = e.project?.getUserData(ClientProjectSession.KEY)?.appSession ?: return
        val timestamps = ActionTimestampModelProvider.EP_NAME.extensionList.mapNotNull { it.createTimestampModel(backendActionId, e.dataContext) }
        val holder = ActionContinuationHolder()
        currentHolder.set(holder)
        try {
            FrontendAsyncRequestExecutor.getInstance(session).submitRequest(FrontendAsyncRequest(RdExecuteActionRequest(backendActionId, timestamps)))
        } finally {
            currentHolder.set(null)
        }
    }
}

open class BackendDelegatingActionCustomization {
    /** Whether the frontend action is shown: it is where the project's backend performs it. */
    open fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String, inputEvent: InputEvent?): Boolean {
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return false
        return IdeBackend.tryGetInstance(project)?.delegatedActionIds?.contains(frontendActionId) == true
    }

    companion object {
        val EP_NAME = ExtensionPointName<BackendDelegatingActionCustomization>("com.jetbrains.rdclient.backendDelegatingActionCustomization")
    }
}
