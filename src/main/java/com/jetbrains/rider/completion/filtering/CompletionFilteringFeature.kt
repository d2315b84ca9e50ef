/*
 * A non-negative registry value decides the feature directly: positive means on and zero means
 * off. A negative value turns it on only in internal or EAP builds.
 */
package com.jetbrains.rider.completion.filtering

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationInfoEx
import com.intellij.openapi.util.registry.Registry

object CompletionFilteringFeature {
  private const val COMPLETION_FILTERING_KEY = "completion.filtering"

  fun isEnabled(): Boolean {
    val registryValue = Registry.get(COMPLETION_FILTERING_KEY)
    val enabled = registryValue.asInteger()
    return if (enabled >= 0) {
      enabled > 0
    } else {
      ApplicationManager.getApplication().isInternal || ApplicationInfoEx.getInstanceEx().isEAP
    }
  }
}
