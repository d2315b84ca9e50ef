/*
 * Gives localized Meson messages, read by key from the messages.MesonBundle resource bundle and
 * filled in with the given parameters.
 */
package com.jetbrains.cidr.meson.bundle

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.MesonBundle"

object MesonBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
  private val bundle = DynamicBundle(MesonBundle::class.java, BUNDLE)
}
