/*
 * Reads the compilation-database lookup settings on every access rather than caching them. The
 * on/off switch comes from Advanced Settings, and the scan depth, scan triggers and size limit
 * come from the Registry.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.VisibleForTesting

object CompDBResolverConfiguration {
  val isEnabled get() = AdvancedSettings.getBoolean(ENABLED_ADVANCED_SETTINGS_KEY)
  val scanDepth get() = Registry.get("cmake.lookup.compdb.files.scan.depth").asInteger()
  val scanInProjectRoot get() = Registry.get("cmake.lookup.compdb.files.scan.project.root").asBoolean()
  val scanAfterBuild get() = Registry.get("cmake.lookup.compdb.files.scan.after.build").asBoolean()
  /**
   * The Registry value is in megabytes. Widening it to Long before multiplying keeps large sizes
   * from overflowing, so 10 becomes 10485760 bytes.
   */
  val maxDatabaseSize get() = Registry.intValue("cmake.lookup.compdb.files.max.database.size.mb").toLong() * 1024 * 1024

  @VisibleForTesting
  const val ENABLED_ADVANCED_SETTINGS_KEY = "cmake.lookup.compdb.files"
}
