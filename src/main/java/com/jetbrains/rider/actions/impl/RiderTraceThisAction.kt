/*
 * Builds the action for the RiderLoggerTraceThis id and gives it a description that includes the
 * running IDE's product name.
 */
package com.jetbrains.rider.actions.impl

import com.intellij.openapi.application.ApplicationNamesInfo
import com.jetbrains.rider.actions.base.RiderAnAction
import com.jetbrains.rider.settings.RdClientDotnetBundle

class RiderTraceThisAction : RiderAnAction("RiderLoggerTraceThis") {
  init {
    // The description is given as a supplier, so the message is resolved when the description is
    // read, not when the action is constructed.
    templatePresentation.setDescription {
      RdClientDotnetBundle.message("action.RiderTraceThisAction.description.template",
                                   ApplicationNamesInfo.getInstance().productName)
    }
  }
}
