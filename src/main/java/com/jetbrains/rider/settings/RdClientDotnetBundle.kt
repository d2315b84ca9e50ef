package com.jetbrains.rider.settings

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.RdClientDotnetBundle"

object RdClientDotnetBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
  private val bundle = DynamicBundle(RdClientDotnetBundle::class.java, BUNDLE)
}
