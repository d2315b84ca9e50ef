// Stand-in for the IDE platform (host): how a project was opened. A project the host makes for a
// lone file, with no folder of the user's, is marked temporary.
package com.intellij.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

object PlatformProjectOpenProcessor {
    @JvmField
    val PROJECT_IS_TEMP: Key<Boolean> = Key.create("PlatformProjectOpenProcessor.PROJECT_IS_TEMP")

    @JvmStatic
    fun isTempProject(project: Project): Boolean = project.getUserData(PROJECT_IS_TEMP) == true
}
