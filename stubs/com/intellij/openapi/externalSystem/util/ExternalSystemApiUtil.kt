// Stand-in for the IDE platform (host): path helpers of the external-system support.
package com.intellij.openapi.externalSystem.util

import java.io.File
import java.nio.file.Path

object ExternalSystemApiUtil {
    /** The path made absolute and normal, with forward slashes. */
    @JvmStatic
    fun toCanonicalPath(path: String): String = Path.of(path).toAbsolutePath().normalize().toString().replace(File.separatorChar, '/')
}
