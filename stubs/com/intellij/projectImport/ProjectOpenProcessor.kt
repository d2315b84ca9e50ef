// Stand-in for the IDE platform (host): what opens a file or folder the user picks as a project
// (plugin.xml's `projectOpenProcessor`): the host asks each whether it can, and the first that can
// opens it.
package com.intellij.projectImport

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

abstract class ProjectOpenProcessor {
    abstract fun getName(): String

    open fun getIcon(): Icon? = null

    abstract fun canOpenProject(file: VirtualFile): Boolean

    @Deprecated("Use openProjectAsync(VirtualFile, ProjectOpenOptions) instead")
    open suspend fun openProjectAsync(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? = null

    companion object {
        @JvmField
        val EXTENSION_POINT_NAME = ExtensionPointName<ProjectOpenProcessor>("com.intellij.projectOpenProcessor")

        /** The processor that opens [file]; null when none can. */
        @JvmStatic
        fun getImportProvider(file: VirtualFile): ProjectOpenProcessor? = EXTENSION_POINT_NAME.extensionList.firstOrNull { it.canOpenProject(file) }
    }
}
