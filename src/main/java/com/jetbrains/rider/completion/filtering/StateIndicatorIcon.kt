/*
 * Wraps an icon in a padded box and marks it by filter state. Off paints only the icon, shifted by
 * the padding. Include fills a rounded rectangle in the list-selection colour behind the icon.
 * Exclude draws a rounded outline in the focus colour. The reported size is the icon plus twice
 * the padding in each direction for every state, so switching state never changes the layout.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.RoundRectangle2D
import javax.swing.Icon

class StateIndicatorIcon(
  private val icon: Icon,
  private val state: CompletionFilterState,
) : Icon {

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    if (state == CompletionFilterState.Off) {
      icon.paintIcon(c, g, x + PADDING, y + PADDING)
      return
    }

    // Paints on a copy so the antialiasing, colour and stroke changes do not leak into the
    // caller's Graphics; the finally block disposes it.
    val g2d = g.create() as Graphics2D
    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

      // Covers the whole padded box: a 16x16 icon with a padding of 2 gives a 20x20 rectangle.
      val rect = RoundRectangle2D.Float(
        x.toFloat(),
        y.toFloat(),
        (icon.iconWidth + 2 * PADDING).toFloat(),
        (icon.iconHeight + 2 * PADDING).toFloat(),
        CORNER_RADIUS,
        CORNER_RADIUS,
      )

      when (state) {
        CompletionFilterState.Include -> {
          g2d.color = INCLUDE_BACKGROUND_COLOR
          g2d.fill(rect)
        }

        CompletionFilterState.Exclude -> {
          // Inset by half the stroke so the border stays inside the icon bounds
          val inset = BORDER_WIDTH / 2f
          // With a border of 1, the inset is 0.5 and the rectangle is 19x19, so the stroke runs
          // from x to x+20 and is not clipped.
          val insetRect = RoundRectangle2D.Float(
            x + inset,
            y + inset,
            icon.iconWidth + 2 * PADDING - BORDER_WIDTH,
            icon.iconHeight + 2 * PADDING - BORDER_WIDTH,
            CORNER_RADIUS,
            CORNER_RADIUS,
          )
          g2d.color = EXCLUDE_BORDER_COLOR
          g2d.stroke = BasicStroke(BORDER_WIDTH)
          g2d.draw(insetRect)
        }

        else -> error("Unexpected state: $state")
      }

      // Painted after the decoration so the icon sits on top of the Include fill.
      icon.paintIcon(c, g2d, x + PADDING, y + PADDING)
    } finally {
      g2d.dispose()
    }
  }

  override fun getIconWidth(): Int = icon.iconWidth + 2 * PADDING

  override fun getIconHeight(): Int = icon.iconHeight + 2 * PADDING

  companion object {
    /**
     * Scaled values and theme colours are computed once, when the companion object is initialized.
     */
    private val PADDING = JBUIScale.scale(2)
    private val CORNER_RADIUS = JBUIScale.scale(3f)
    private val BORDER_WIDTH = JBUIScale.scale(1f)
    private val INCLUDE_BACKGROUND_COLOR: Color = JBUI.CurrentTheme.List.Selection.background(true)
    private val EXCLUDE_BORDER_COLOR: Color = JBUI.CurrentTheme.Focus.focusColor()
  }
}
