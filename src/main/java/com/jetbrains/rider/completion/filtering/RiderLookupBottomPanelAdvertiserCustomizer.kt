/*
 * Replaces the completion popup's bottom advertiser area with a left-aligned row of filter toggle
 * buttons. It does this only when completion filtering is enabled and the lookup reports at least
 * one filter, and otherwise returns null. Each call creates one CompletionFilterStateManager that
 * every button built in that call shares, so all buttons work on common state. Each button wraps a
 * CompletionFilterToggleAction, and right mouse presses on a button go to that action's
 * right-click handler instead of the normal click.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupBottomPanelAdvertiserCustomizer
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.ide.model.FilterKindInfo
import com.jetbrains.rd.ui.icons.fromModel
import java.awt.Dimension
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities
import kotlin.math.max

class RiderLookupBottomPanelAdvertiserCustomizer : LookupBottomPanelAdvertiserCustomizer {

  override fun createAdvertiserComponent(
    lookup: Lookup,
    advertiserComponent: JComponent,
  ): JComponent? {
    if (!CompletionFilteringFeature.isEnabled()) return null
    val filters = LookupItemHelper.getFiltersFromLookup(lookup)

    if (filters.isEmpty()) {
      return null
    }

    // Created per advertiser component, so filter state lives only as long as this panel and its
    // buttons.
    val filterStateManager = CompletionFilterStateManager()

    // Reference original sizes before any modifications
    val stockPreferredSize: Dimension = advertiserComponent.preferredSize
    val stockMinimumSize: Dimension = advertiserComponent.minimumSize

    val layout = FlowLayout(FlowLayout.LEFT, JBUI.scale(2), 0)
    // Width stays at the stock advertiser's width and the minimum width is 0, so the buttons never
    // widen the popup. Height is the larger of the two: a stock size of 300x20 with a 24px button
    // row gives 300x24.
    val container = object : NonOpaquePanel(layout) {
      override fun getPreferredSize() =
        JBDimension(
          stockPreferredSize.width,
          max(super.getPreferredSize().height, stockPreferredSize.height),
        )

      override fun getMinimumSize() =
        JBDimension(0, max(super.getMinimumSize().height, stockMinimumSize.height))
    }

    container.apply {
      // Copies opacity, background and border from the stock component so the row looks like the
      // advertiser it replaces.
      isOpaque = advertiserComponent.isOpaque
      background = advertiserComponent.background
      border = advertiserComponent.border

      // Sorted by order, then by displayName to break ties: (1,"B"), (1,"A"), (0,"Z") becomes Z,
      // A, B.
      val filterButtons = filters
        .sortedWith(compareBy<FilterKindInfo> { it.order }.thenBy { it.displayName })
        .map { createCompletionFilterButton(it, lookup, filterStateManager) }

      filterButtons.forEach { button -> add(button) }
    }

    return container
  }

  private fun createCompletionFilterButton(
    filterInfo: FilterKindInfo,
    lookup: Lookup,
    filterStateManager: CompletionFilterStateManager,
  ): ActionButton {
    val action = CompletionFilterToggleAction(
      FilterKind(filterInfo.kind),
      lookup,
      filterStateManager,
      filterInfo.displayName,
      filterInfo.icon.fromModel()
    )
    // Uses the navbar minimum button size and the "EditorPopup" place for the button's action
    // updates.
    val button = ActionButton(
      action,
      null,
      "EditorPopup",
      ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE,
    )

    addRightClickHandler(button, action)
    return button
  }

  private fun addRightClickHandler(
    button: ActionButton,
    action: CompletionFilterToggleAction,
  ) {
    button.addMouseListener(
      object : MouseAdapter() {
        // Only right presses are handled here; left clicks keep the ActionButton's normal toggle
        // behaviour.
        override fun mousePressed(e: MouseEvent) {
          if (SwingUtilities.isRightMouseButton(e)) {
            action.handleRightClick(button.presentation)
            // Repaints because the right-click handler updates the button's presentation.
            button.repaint()
            // Consumed so other listeners do not process the same right press again.
            e.consume()
          }
        }
      }
    )
  }
}
