// Stand-in for the IDE platform (host): an action that may run while indexes are being built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction

abstract class DumbAwareAction : AnAction(), DumbAware {
    override fun isDumbAware(): Boolean = true
}
