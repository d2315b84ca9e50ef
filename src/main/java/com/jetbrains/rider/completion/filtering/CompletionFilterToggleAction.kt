/*
 * Toolbar button for one filter kind that cycles the kind's state in a shared manager and
 * re-filters the lookup at once. A left click moves Off or Exclude to Include, and Include back to
 * Off. handleRightClick moves Off or Include to Exclude, and Exclude back to Off. Each change
 * writes the manager, then redraws this button's icon and label, then reapplies the filter. update
 * redraws from the stored state, so buttons sharing one manager reflect one another's changes.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon

class CompletionFilterToggleAction(
  private val kind: FilterKind,
  private val lookup: Lookup,
  private val filterStateManager: CompletionFilterStateManager,
  private val filterName: String,
  private val icon: Icon
) : DumbAwareAction(),
    HintManagerImpl.ActionToIgnore {

  /**
   * The template keeps the bare name. The per-state suffixes are set on each presentation by
   * updatePresentation.
   */
  init {
    templatePresentation.icon = icon
    templatePresentation.text = filterName
    templatePresentation.description = "Left-click: show only $filterName, Right-click: hide $filterName"
  }

  override fun actionPerformed(e: AnActionEvent) {
    val currentState = filterStateManager.getState(kind)
    val newState = when (currentState) {
      CompletionFilterState.Off, CompletionFilterState.Exclude -> CompletionFilterState.Include
      CompletionFilterState.Include -> CompletionFilterState.Off
    }
    filterStateManager.setState(kind, newState)
    updatePresentation(e.presentation, newState)
    applyFilter()
  }

  /**
   * This is not an override, so whatever handles the right mouse button must call it with the
   * button's presentation.
   */
  fun handleRightClick(presentation: Presentation) {
    val currentState = filterStateManager.getState(kind)
    val newState = when (currentState) {
      CompletionFilterState.Off, CompletionFilterState.Include -> CompletionFilterState.Exclude
      CompletionFilterState.Exclude -> CompletionFilterState.Off
    }
    filterStateManager.setState(kind, newState)
    updatePresentation(presentation, newState)
    applyFilter()
  }

  override fun update(e: AnActionEvent) {
    updatePresentation(e.presentation)
  }

  private fun updatePresentation(presentation: Presentation) {
    val state = filterStateManager.getState(kind)
    updatePresentation(presentation, state)
  }

  private fun updatePresentation(presentation: Presentation, state: CompletionFilterState) {
    // Wraps the base icon so that the current state is shown on the button.
    presentation.icon = StateIndicatorIcon(icon, state)
    val filterName = when (state) {
      CompletionFilterState.Off -> this.filterName
      CompletionFilterState.Exclude -> "${this.filterName} (Exclude)"
      CompletionFilterState.Include -> "${this.filterName} (Include)"
    }
    presentation.text = filterName
  }

  private fun applyFilter() {
    // Only a LookupImpl exposes the arranger. For any other Lookup the state is still stored, but
    // the list is not re-filtered.
    val impl = lookup as? LookupImpl ?: return
    filterStateManager.applyFilter(impl)
  }

  /**
   * update and actionPerformed run on the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }
}
