// Stand-in for the IDE platform (host): data keys of the platform's UI.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.wm.ToolWindow

object PlatformDataKeys {
    @JvmField
    val TOOL_WINDOW = DataKey.create<ToolWindow>("TOOL_WINDOW")
}
