/*
 * Serves as the project-level C/C++ workspace for Meson projects. It reports only a given content
 * root as its roots, and it builds toolchain environments rooted at the project's base folder.
 * Callers get the single instance with getInstance, or with getInstanceAsync from coroutines,
 * which suspends while the service is created.
 */
package com.jetbrains.cidr.meson

import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File

/**
 * The C/C++ workspace of the project's Meson projects.
 */
@Service(Service.Level.PROJECT)
class MesonWorkspace(project: Project) : CidrWorkspace(project) {
  /**
   * Adds only contentRoot; when contentRoot is null, nothing is added to the new roots info.
   */
  override fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo =
    OCRootsSynchronizer.RootsInfo().apply { contentRoot?.let { contentRoots.add(it) } }

  /**
   * The environment of the toolchain named [toolchainName] (the default one for null); null with the
   * reason in [problems].
   */
  fun createEnvironment(project: Project, toolchainName: String?, problems: EnvironmentProblems,
                        checkIfValid: Boolean, progressIndicator: Any?): CPPEnvironment? =
    CPPToolchains.createCPPEnvironment(project, project.basePath?.let(::File), toolchainName, problems, checkIfValid, progressIndicator)

  companion object {
    fun getInstance(project: Project): MesonWorkspace = project.service()

    // Casts project to ComponentManagerEx, so a project that is not one throws ClassCastException
    // here.
    suspend fun getInstanceAsync(project: Project): MesonWorkspace =
      (project as ComponentManagerEx).getServiceAsync(MesonWorkspace::class.java)
  }
}
