/*
 * On project startup, asks the application-level synchronizer service to push the current debug
 * log categories.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class LogDebugCategorySynchronizerActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    LogDebugCategorySynchronizerService.getInstance().onCategoriesChanged()
  }
}
