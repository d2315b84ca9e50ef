/*
 * Extension point whose implementations each return executable paths for a project; EP_NAME is the
 * id under which implementations are registered and looked up.
 */
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface ExecutableDetectPathContributor {
  fun getExecutablePath(project: Project): List<String>

  companion object {
    val EP_NAME: ExtensionPointName<ExecutableDetectPathContributor> = ExtensionPointName.create("com.jetbrains.clion.executableDetectPathContributor")
  }
}
