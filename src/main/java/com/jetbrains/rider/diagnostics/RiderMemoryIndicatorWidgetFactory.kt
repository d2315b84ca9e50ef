/*
 * Registers the backend memory indicator as a status-bar widget that can be shown on any project
 * and status bar. It creates one BackendMemoryIndicatorWidget per project and disposes it through
 * Disposer when it is removed.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderMemoryIndicatorWidgetFactory : StatusBarWidgetFactory {
  override fun getId() = "RiderMemory"

  override fun getDisplayName() = RdClientDotnetBundle.message("configurable.name.backend.memory.indicator")

  override fun isAvailable(project: Project) = true

  /**
   * The widget is off until the user turns it on in the status bar.
   */
  override fun isEnabledByDefault() = false

  override fun createWidget(project: Project) = BackendMemoryIndicatorWidget(project)

  override fun disposeWidget(widget: StatusBarWidget) {
    Disposer.dispose(widget)
  }

  override fun canBeEnabledOn(statusBar: StatusBar) = true
}
