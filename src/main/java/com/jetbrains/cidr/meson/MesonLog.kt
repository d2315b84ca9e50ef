/*
 * Keeps one logger for Meson code, exposed as a static field to Java callers.
 */
package com.jetbrains.cidr.meson

import com.intellij.openapi.diagnostic.Logger

object MesonLog {
  @JvmField
  val LOG: Logger = Logger.getInstance("#com.jetbrains.cidr.meson")
}
