// Stand-in for the thin-client layer (host): the project's backend as the frontend sees it. The
// plug-in registers its implementation as the project service for this class.
package com.jetbrains.rdclient.services

import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.messages.Topic
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.ide.model.CompletionPresentationModel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.actions.ActionCallStrategy

abstract class IdeBackend(val project: Project) : Disposable {
    private val lifetimeDefinition = LifetimeDefinition()

    /** Ends when the project closes. */
    val serviceLifetime: Lifetime get() = lifetimeDefinition

    abstract val kind: String
    abstract val solution: Solution
    abstract val protocol: IProtocol
    abstract val delegatedActionIds: Collection<String>

    abstract fun getActionCallStrategy(psiElement: PsiElement, backendActionId: String): ActionCallStrategy
    abstract fun isCompletionEnabled(editor: Editor): Boolean
    abstract fun isAutoImportEnabled(editor: Editor): Boolean
    abstract fun <TData, TResult : Any?> callSynchronously(endpoint: IRdCall<TData, TResult>, data: TData, sessionLifetime: Lifetime): TResult?
    abstract fun isEscapeAvailable(): Boolean
    abstract fun useIdeaAltEnterMenu(): Boolean
    abstract fun renderCompletionItemDisplayName(displayName: CompletionPresentationModel, presentation: LookupElementPresentation)

    override fun dispose() = lifetimeDefinition.terminate()

    companion object {
        fun getInstance(project: Project): IdeBackend = tryGetInstance(project) ?: throw IllegalStateException("No backend for $project")

        fun tryGetInstance(project: Project): IdeBackend? = project.getService(IdeBackend::class.java)
    }
}

interface IdeBackendListener {
    fun isConnectedChanged(backend: IdeBackend, isConnected: Boolean)

    companion object {
        @JvmField
        val TOPIC = Topic(IdeBackendListener::class.java)
    }
}
