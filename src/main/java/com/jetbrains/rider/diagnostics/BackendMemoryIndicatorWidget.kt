package com.jetbrains.rider.diagnostics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rider.model.RdMemoryUsageIndicator
import com.jetbrains.rider.projectView.solution
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * The backend's memory usage in the status bar, following the backend's memory state; a click
 * opens the detailed RiderMemoryUsageFrame.
 */
class BackendMemoryIndicatorWidget(project: Project) : CustomStatusBarWidget {
  private val lifetimeDef = project.lifetime.createNested()
  private val indicator = project.solution.getOrCreateExtension("rdMemoryUsageIndicator", RdMemoryUsageIndicator::class) { RdMemoryUsageIndicator() }
  private val label = JLabel("")

  init {
    indicator.state.advise(lifetimeDef) { state ->
      ApplicationManager.getApplication().invokeLater { label.text = RiderMemoryUsagePresenter.getText(state) }
    }
    label.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        openFrame()
      }
    })
  }

  override fun ID() = "RiderMemory"

  override fun getComponent(): JComponent = label

  /** The frame follows the state until it is closed or this widget is disposed. */
  fun openFrame() = RiderMemoryUsageFrame(lifetimeDef, indicator)

  override fun dispose() = lifetimeDef.terminate()
}
