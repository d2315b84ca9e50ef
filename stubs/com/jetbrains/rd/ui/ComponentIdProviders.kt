// Stand-in for the thin-client layer (host): the id of the component an action is performed in,
// made of the names of it and its named ancestors, outermost first.
package com.jetbrains.rd.ui

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component

object ComponentIdProviders {
    /** The data id under which a data context holds its component. */
    const val CONTEXT_COMPONENT = "contextComponent"

    /** Null when the context holds no component, or neither it nor an ancestor has a name. */
    fun createComponentId(dataContext: DataContext): String? {
        var component = dataContext.getData(CONTEXT_COMPONENT) as? Component
        val names = mutableListOf<String>()
        while (component != null) {
            component.name?.let { names.add(it) }
            component = component.parent
        }
        return if (names.isEmpty()) null else names.asReversed().joinToString("/")
    }
}
