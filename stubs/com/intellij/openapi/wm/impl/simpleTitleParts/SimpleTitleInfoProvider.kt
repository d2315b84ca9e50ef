// Stand-in for the IDE platform (host): a part of the window title that a plug-in provides
// through the extension point; the title shows the value while the part is active.
package com.intellij.openapi.wm.impl.simpleTitleParts

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

enum class TitleInfoOption { ALWAYS_ACTIVE, ALWAYS_INACTIVE }

abstract class SimpleTitleInfoProvider(val option: TitleInfoOption) {
    abstract fun isActive(project: Project): Boolean
    abstract fun getValue(project: Project): String

    companion object {
        val EP_NAME = ExtensionPointName.create<SimpleTitleInfoProvider>("com.intellij.titleInfoProvider")
    }
}
