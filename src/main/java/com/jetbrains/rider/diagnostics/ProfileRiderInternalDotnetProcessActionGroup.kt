/*
 * Builds the text of a menu group from a message template filled in with the current IDE product
 * name.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationNamesInfo
import com.jetbrains.rider.settings.RdClientDotnetBundle

class ProfileRiderInternalDotnetProcessActionGroup : DefaultActionGroup() {
  init {
    // The text is supplied as a lambda, so the product name is looked up when the presentation
    // text is requested rather than at construction.
    templatePresentation.setText {
      val productName = ApplicationNamesInfo.getInstance().productName
      RdClientDotnetBundle.message("group.ProfileRiderInternalDotnetProcess.text.template", productName)
    }
  }
}
