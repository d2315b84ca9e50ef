/*
 * Gives a short description of the backend runtime for feedback text, falling back to a fixed
 * "backend unavailable" label.
 */
package com.jetbrains.rider.diagnostics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.application
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.getProtocolManager

object RiderDescriptionProvider {
  fun getDescription(): String {
    return backendRuntimeInfo() ?: ".NET (backend unavailable)"
  }

  private fun backendRuntimeInfo(): String? =
    try {
      // Reads the backend runtime from the first protocol host only. A missing host, model or
      // value yields null.
      getProtocolManager(application).protocolHosts.firstOrNull()?.protocol?.rdShellModel?.backendRuntime?.valueOrNull
    }
    catch (e: Throwable) {
      // Errors are logged and turned into null, so callers always get the fallback string instead
      // of an exception.
      Logger.getInstance(javaClass).error(e)
      null
    }
}
