/*
 * Implements the platform NonModalSettingsPolicy with both properties fixed to false, so non-modal
 * settings stay disabled.
 */
package com.jetbrains.rider.rdclient.languages.settings

import com.intellij.openapi.options.NonModalSettingsPolicy

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class RiderNonModalSettingsPolicy : NonModalSettingsPolicy {
  override val isNonModalSettingsEnabled: Boolean
    get() = false

  /**
   * Both getters return constants, so neither answer ever changes at runtime.
   */
  override val isNonModalSettingsWindowSettingVisible: Boolean
    get() = false
}
