/*
 * Gives localized messages of the compile database code, read by key from the
 * messages.CMakeCompDBBundle resource bundle and filled in with the given parameters.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CMakeCompDBBundle"

object CMakeCompDBBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
  private val bundle = DynamicBundle(CMakeCompDBBundle::class.java, BUNDLE)
}
