package com.jetbrains.cidr.cpp.cmake.compdb

import com.jetbrains.cidr.cpp.external.system.model.ExternalModule
import com.jetbrains.cidr.cpp.external.system.model.impl.ExternalModuleBuilder

/**
 * Applies builderAction to a fresh builder, then invokes it to produce the module.
 */
private inline fun buildExternalModule(builderAction: ExternalModuleBuilder.() -> Unit): ExternalModule {
  return ExternalModuleBuilder().apply(builderAction).invoke()
}
