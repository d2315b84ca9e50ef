// Stand-in for the C/C++ platform (host): which toolchain a resolve configuration belongs to, as the
// plug-ins that made the configurations tell it.
package com.jetbrains.cidr.cpp.toolchains.project

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/** The toolchain's name; null means the default toolchain. */
data class ToolchainQueryResult(val toolchainName: String?)

interface OCResolveConfigurationToolchainProvider {
    /** The toolchain of [configuration], or null when this provider did not make it. */
    fun getAssociatedToolchainNameInfo(configuration: OCResolveConfiguration): ToolchainQueryResult?

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<OCResolveConfigurationToolchainProvider>("com.jetbrains.cidr.cpp.resolveConfigurationToolchainProvider")
    }
}
