/*
 * Answers which toolchain a resolve configuration belongs to by delegating to the project-level
 * CompDBAdditionalContextProvider, and a null result passes straight through to the caller.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.jetbrains.cidr.cpp.toolchains.project.OCResolveConfigurationToolchainProvider
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

class CompDBResolveConfigurationToolchainProvider : OCResolveConfigurationToolchainProvider {
  override fun getAssociatedToolchainNameInfo(configuration: OCResolveConfiguration): ToolchainQueryResult? =
    CompDBAdditionalContextProvider.getInstance(configuration.project).getToolchainFor(configuration)
}
