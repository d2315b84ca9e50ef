// Stand-in for the IDE platform (host): a cell of the UI DSL, holding one Swing component.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

open class Cell<out T : JComponent>(val component: T) {
    /** Runs [task] on the component now. */
    fun applyToComponent(task: T.() -> Unit): Cell<T> {
        component.task()
        return this
    }
}
