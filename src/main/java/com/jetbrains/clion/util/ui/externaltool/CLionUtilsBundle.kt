/*
 * Resolves localized UI strings from the messages.CLionUtilsBundle resource bundle and fills in
 * any parameters.
 */
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CLionUtilsBundle"

object CLionUtilsBundle {
  /**
   * Params fill the message's placeholders in the order given.
   */
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
  private val bundle = DynamicBundle(CLionUtilsBundle::class.java, BUNDLE)
}
