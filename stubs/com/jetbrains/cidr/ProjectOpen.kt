// Stand-in for the C/C++ platform (host): opening a build system's project from the file or folder
// the user picks. A helper knows the build files by name; it finds the build file to open, an open
// project for it, or opens the build file's folder as a new project with the build system's data
// under its key.
package com.jetbrains.cidr

import com.intellij.ide.plugins.StandInHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.projectImport.ProjectOpenProcessor
import java.nio.file.Path

interface ProjectOpenHelper<T> {
    /** Opens the folder of [file] as a project, with [data] under the helper's key; null when it does not open. */
    fun openProject(file: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean, data: T): Project?
}

class ProjectOpenFileHelper<T>(private val supportedFileNames: List<String>, private val dataKey: Key<T>) : ProjectOpenHelper<T> {
    /** [file] if it is a build file; for a folder, the build file in it; else null. */
    fun findSupportedSubFile(file: VirtualFile): VirtualFile? = when {
        file.isDirectory -> supportedFileNames.firstNotNullOfOrNull { name -> file.findChild(name)?.takeUnless { it.isDirectory } }
        file.name in supportedFileNames -> file
        else -> null
    }

    /** The project already open in the folder of [file], if there is one. */
    fun openExistingProjectInDirectory(file: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? {
        val folder = file.parent?.toNioPath() ?: return null
        return ProjectManager.getInstance().openProjects.firstOrNull { project -> project.basePath?.let { Path.of(it) } == folder }
            ?.also { StandInHost.event("Focused project ${it.name}") }
    }

    override fun openProject(file: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean, data: T): Project? {
        val folder = file.parent ?: return null
        if (projectToClose != null && !forceOpenInNewFrame) StandInHost.closeProject(projectToClose)
        return StandInHost.openProject(folder.toNioPath()).also { it.putUserData(dataKey, data) }
    }
}

abstract class CidrProjectOpenProcessor(private val helper: ProjectOpenFileHelper<*>) : ProjectOpenProcessor() {
    override fun canOpenProject(file: VirtualFile): Boolean = helper.findSupportedSubFile(file) != null
}
