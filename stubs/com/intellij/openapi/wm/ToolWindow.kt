// Stand-in for the IDE platform (host): a tool window, by its id.
package com.intellij.openapi.wm

interface ToolWindow {
    val id: String
}
