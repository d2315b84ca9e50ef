// Stand-in for the IDE platform (host): a panel whose components are bound to properties: reset
// loads the properties into the components, apply writes the components back.
package com.intellij.openapi.ui

import javax.swing.BoxLayout
import javax.swing.JPanel

class DialogPanel : JPanel() {
    private val resetCallbacks = mutableListOf<() -> Unit>()
    private val applyCallbacks = mutableListOf<() -> Unit>()

    init {
        layout = BoxLayout(this, BoxLayout.Y_AXIS)
    }

    fun bind(reset: () -> Unit, apply: () -> Unit) {
        resetCallbacks.add(reset)
        applyCallbacks.add(apply)
    }

    fun reset() = resetCallbacks.forEach { it() }

    fun apply() = applyCallbacks.forEach { it() }
}
