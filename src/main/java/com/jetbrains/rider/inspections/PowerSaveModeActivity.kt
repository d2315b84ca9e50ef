/*
 * Project startup activity that switches to the UI context and runs the power-save-mode block for
 * the opened project.
 */
package com.jetbrains.rider.inspections

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.startup.ProjectActivity

internal class PowerSaveModeActivity : ProjectActivity {

  override suspend fun execute(project: Project) {
    withUiContext { powerSaveModeExecuteBlock(project) }
  }
}
