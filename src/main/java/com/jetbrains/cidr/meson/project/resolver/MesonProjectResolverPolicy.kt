/*
 * Settings for one Meson resolve: the shared WIPE instance resets generated run configurations,
 * DEFAULT keeps them, and partial data resolve is never allowed.
 */
package com.jetbrains.cidr.meson.project.resolver

import com.jetbrains.cidr.cpp.external.system.actions.CLionProjectResolverPolicy

data class MesonProjectResolverPolicy(val shouldWipe: Boolean) : CLionProjectResolverPolicy {

  override fun getResetsGeneratedRunConfigurations(): Boolean = shouldWipe

  override fun isPartialDataResolveAllowed() = false

  companion object {
    val DEFAULT = MesonProjectResolverPolicy(false)
    val WIPE = MesonProjectResolverPolicy(true)
  }
}
