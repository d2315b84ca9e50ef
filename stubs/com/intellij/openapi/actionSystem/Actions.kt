// Stand-in for the IDE platform (host): data keys, action ids, groups and the action manager.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class DataKey<T> private constructor(val name: String) {
    fun getData(dataContext: DataContext): T? = dataContext.getData(this)

    companion object {
        // Each call makes a new key in this stub, where the platform keeps one key per name;
        // lookups go by name either way.
        @JvmStatic
        fun <T> create(name: String) = DataKey<T>(name)
    }
}

object CommonDataKeys {
    @JvmField
    val PROJECT = DataKey.create<Project>("project")

    @JvmField
    val EDITOR = DataKey.create<Editor>("editor")

    @JvmField
    val VIRTUAL_FILE = DataKey.create<com.intellij.openapi.vfs.VirtualFile>("virtualFile")

    @JvmField
    val NAVIGATABLE = DataKey.create<com.intellij.pom.Navigatable>("Navigatable")
}

object IdeActions {
    const val ACTION_GOTO_DECLARATION = "GotoDeclaration"
    const val ACTION_GOTO_TYPE_DECLARATION = "GotoTypeDeclaration"
    const val ACTION_GOTO_IMPLEMENTATION = "GotoImplementation"
    const val ACTION_FIND_USAGES = "FindUsages"
    const val ACTION_RENAME = "RenameElement"
    const val ACTION_INTRODUCE_VARIABLE = "IntroduceVariable"
}

abstract class ActionGroup : AnAction {
    constructor() : super()
    constructor(text: String?, popup: Boolean) : super(text) {
        isPopup = popup
    }

    var isPopup = false

    abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

    override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup : ActionGroup {
    constructor() : super()
    constructor(text: String?, popup: Boolean) : super(text, popup)

    private val children = mutableListOf<AnAction>()

    fun add(action: AnAction) = synchronized(children) { children.add(action); Unit }
    fun remove(action: AnAction) = synchronized(children) { children.remove(action); Unit }
    fun getChildActionsOrStubs(): Array<AnAction> = synchronized(children) { children.toTypedArray() }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> = getChildActionsOrStubs()
}

class ActionManager {
    private val actions = LinkedHashMap<String, AnAction>()

    fun getAction(id: String): AnAction? = synchronized(actions) { actions[id] }

    fun getId(action: AnAction): String? = synchronized(actions) { actions.entries.firstOrNull { it.value === action }?.key }

    /**
     * An action already registered under the id is silently replaced in this stub, where the
     * platform reports the id as taken.
     */
    fun registerAction(id: String, action: AnAction) = synchronized(actions) { actions[id] = action }

    fun unregisterAction(id: String) = synchronized(actions) { actions.remove(id); Unit }

    fun getActionIdList(prefix: String): List<String> = synchronized(actions) { actions.keys.filter { it.startsWith(prefix) } }

    companion object {
        private val instance = ActionManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
