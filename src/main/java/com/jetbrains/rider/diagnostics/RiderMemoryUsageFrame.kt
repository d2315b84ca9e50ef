/*
 * Opens an always-on-top window that shows live backend memory details from an
 * RdMemoryUsageIndicator. The text updates while the window's nested lifetime lives. Closing the
 * window fires onClose, ends that lifetime and disposes the frame.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.util.ui.JBDimension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.RdMemoryUsageIndicator
import com.jetbrains.rider.settings.RdClientDotnetBundle
import java.awt.BorderLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JFrame
import javax.swing.JTextArea

class RiderMemoryUsageFrame(lifetime: Lifetime, rdIndicator: RdMemoryUsageIndicator) : JFrame(RdClientDotnetBundle.message("memory.usage")) {
  /**
   * Fired once when the user closes the window, before the frame is disposed.
   */
  val onClose = Signal<Unit>()

  init {
    val preferredSize = JBDimension(300, 300)
    setPreferredSize(preferredSize)

    val memoryArea = JTextArea("")
    contentPane.add(memoryArea, BorderLayout.CENTER)

    isAlwaysOnTop = true
    pack()

    // Nested so the frame's subscription ends either when the window closes or when the outer
    // lifetime ends.
    val frameLifetimeDef = lifetime.createNested()
    addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) {
        onClose.fire(Unit)
        // Terminating stops the state subscription below before the frame is disposed.
        frameLifetimeDef.terminate()
        dispose()
      }
    })

    // Each state change replaces the whole text, with newline-separated detail lines.
    rdIndicator.state.advise(frameLifetimeDef.lifetime) { state ->
      memoryArea.text = RiderMemoryUsagePresenter.getDetailedText(state, "\n")
    }

    isVisible = true
  }
}
