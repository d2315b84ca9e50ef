package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

/**
 * A process that can be profiled; shown as "name (pid)".
 */
data class ProfiledProcessInfo(val pid: Long, val name: String) {
  override fun toString() = "$name ($pid)"
}
