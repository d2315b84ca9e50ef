package com.jetbrains.rider.settings

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

private const val BUNDLE = "messages.RdClientDotnetBundle"

/**
 * The texts of the .NET client parts, from messages/RdClientDotnetBundle.properties.
 */
object RdClientDotnetBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)

  /** The text is looked up each time it is asked for. */
  @JvmStatic
  fun messagePointer(key: String, vararg params: Any): Supplier<String> = Supplier { message(key, *params) }
}
