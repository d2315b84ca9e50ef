// Stand-in for the IDE platform (host): more data keys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.wm.ToolWindow

object PlatformDataKeys {
    /** What is selected in the focused view. */
    @JvmField
    val SELECTED_ITEMS = DataKey.create<Array<Any>>("selectedItems")

    @JvmField
    val TOOL_WINDOW = DataKey.create<ToolWindow>("TOOL_WINDOW")
}
