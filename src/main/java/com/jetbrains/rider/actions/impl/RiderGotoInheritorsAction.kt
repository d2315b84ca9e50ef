/*
 * Customizes a backend-delegating action so that, before the normal update runs, its presentation
 * shows localized text and a description for navigating to derived symbols. The base class's
 * update still decides the result that is returned.
 */
package com.jetbrains.rider.actions.impl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.jetbrains.rdclient.actions.base.BackendDelegatingActionCustomization
import com.jetbrains.rider.settings.RdClientDotnetBundle
import java.awt.event.InputEvent

class RiderGotoInheritorsAction : BackendDelegatingActionCustomization() {
  override fun frontendUpdate(frontendActionId: String, dataContext: DataContext, presentation: Presentation?, place: String,
                              inputEvent: InputEvent?): Boolean {
    // Presentation can be null; in that case only the base update runs and no text is set.
    presentation?.let {
      it.text = RdClientDotnetBundle.message("action.derived.symbols.text")
      it.description = RdClientDotnetBundle.message("action.navigate.to.derived.symbols.description")
    }

    return super.frontendUpdate(frontendActionId, dataContext, presentation, place, inputEvent)
  }
}
