// Stand-in for the C/C++ platform (host): the CMake workspace of a project. Its configurations are
// committed to the C/C++ code model under the client key "CMake".
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.CidrWorkspaceSettings
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import java.io.File

@Service(Service.Level.PROJECT)
class CMakeWorkspace(project: Project) : CidrWorkspace(project) {
    override fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo =
        OCRootsSynchronizer.RootsInfo().apply { contentRoot?.let { contentRoots.add(it) } }

    override fun isOCResolveConfigurationEntityEnabled(): Boolean = CidrWorkspaceSettings.isOCResolveConfigurationEntityEnabled()

    companion object {
        suspend fun getInstanceAsync(project: Project): CMakeWorkspace = (project as ComponentManagerEx).getServiceAsync(CMakeWorkspace::class.java)
    }
}
