// Stand-in for the IDE platform (host): more data keys.
package com.intellij.openapi.actionSystem

object PlatformDataKeys {
    /** What is selected in the focused view. */
    @JvmField
    val SELECTED_ITEMS = DataKey.create<Array<Any>>("selectedItems")
}
