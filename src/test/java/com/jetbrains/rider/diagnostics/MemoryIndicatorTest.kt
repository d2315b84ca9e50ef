/*
 * Tests the RiderMemory status bar widget against the backend's memory indicator model. The tests
 * set RdMemoryUsageState on the backend's solution extension, created on first use, and read what
 * the widget label or its detail frame shows. A disposed widget must stop following the state. The
 * frame test needs a display and is skipped when headless.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.rider.model.RdMemoryUsageIndicator
import com.jetbrains.rider.model.RdMemoryUsageState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeFalse
import org.junit.jupiter.api.Test
import java.awt.GraphicsEnvironment
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.SwingUtilities

class MemoryIndicatorTest : DiagnosticsFixture() {
  /**
   * Gets the solution's "rdMemoryUsageIndicator" extension, creating it on first access.
   */
  private val backendIndicator
    get() = StandInHost.backend(project).solution.getOrCreateExtension("rdMemoryUsageIndicator", RdMemoryUsageIndicator::class) { RdMemoryUsageIndicator() }

  private fun createWidget(): CustomStatusBarWidget {
    val factory = StatusBarWidgetFactory.EP_NAME.extensionList.single { it.getId() == "RiderMemory" }
    return factory.createWidget(project) as CustomStatusBarWidget
  }

  @Test
  fun theWidgetFollowsTheBackendMemoryState() {
    val widget = createWidget()
    // Sizes are whole megabytes shifted left by 20 bits. The label shows used of heap: 120 of 256.
    backendIndicator.state.set(RdMemoryUsageState(300L shl 20, 256L shl 20, 120L shl 20, 7))
    flushEventThread()
    assertEquals("120 of 256M", (widget.getComponent() as JLabel).text)

    // Disposes the widget through the same factory that created it.
    StatusBarWidgetFactory.EP_NAME.extensionList.single { it.getId() == "RiderMemory" }.disposeWidget(widget)
    backendIndicator.state.set(RdMemoryUsageState(300L shl 20, 256L shl 20, 200L shl 20, 8))
    flushEventThread()
    // After disposal the label keeps its last text; the new 200 MB reading never reaches it.
    assertEquals("120 of 256M", (widget.getComponent() as JLabel).text, "a disposed widget no longer follows")
  }

  @Test
  fun theFrameShowsTheDetailedStateUntilItCloses() {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the frame needs a display")
    val widget = createWidget() as BackendMemoryIndicatorWidget
    backendIndicator.state.set(RdMemoryUsageState(300L shl 20, 256L shl 20, 120L shl 20, 7))
    var frame: RiderMemoryUsageFrame? = null
    // The frame is opened and disposed on the event thread.
    SwingUtilities.invokeAndWait { frame = widget.openFrame() }
    assertEquals("Working set: 300 MB\nManaged heap: 256 MB\nManaged heap used: 120 MB\nGC collections: 7",
                 frame!!.contentPane.findAll<JTextArea>().single().text)
    // The second assertion reads the text right after the state change, without flushing the event
    // thread.
    backendIndicator.state.set(RdMemoryUsageState(310L shl 20, 256L shl 20, 130L shl 20, 9))
    assertEquals("Working set: 310 MB\nManaged heap: 256 MB\nManaged heap used: 130 MB\nGC collections: 9",
                 frame!!.contentPane.findAll<JTextArea>().single().text)
    SwingUtilities.invokeAndWait { frame!!.dispose() }
    // Disposes the widget as well, so it stops following the state.
    widget.dispose()
  }
}
