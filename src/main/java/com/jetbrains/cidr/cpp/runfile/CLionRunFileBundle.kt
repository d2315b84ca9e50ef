/*
 * Gives localized messages of the single-file run code, read by key from the
 * messages.CLionRunFileBundle resource bundle and filled in with the given parameters.
 */
package com.jetbrains.cidr.cpp.runfile

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CLionRunFileBundle"

object CLionRunFileBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
  private val bundle = DynamicBundle(CLionRunFileBundle::class.java, BUNDLE)
}
