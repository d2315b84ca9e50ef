// Stand-in for the C/C++ platform (host): a workspace that gives the project's C/C++ roots: the
// content roots and the source files the host indexes.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project
import java.io.File
import java.nio.file.Path

abstract class CidrWorkspace(val project: Project) {
    /** The folder the workspace's roots start from; null until one is set. */
    @Volatile
    var contentRoot: File? = null

    val projectPath: Path get() = Path.of(project.basePath ?: throw IllegalStateException("$project has no folder"))

    /** The roots under [contentRoot] (none given: no content root). */
    abstract fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo

    open fun isOCResolveConfigurationEntityEnabled(): Boolean = false
}
