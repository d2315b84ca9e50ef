/*
 * Opens a file or directory as a Meson project by first resolving it, through the shared helper,
 * to a supported build file. If a project is already open for that location, it is reused.
 * Otherwise a new project is opened with an OpenProjectSpec for the build file, its creation is
 * logged for usage statistics, and the build file's directory is linked as a Meson project.
 * DATA_KEY ties the spec type to that helper.
 */
package com.jetbrains.cidr.meson.wizard

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.jetbrains.cidr.cpp.external.system.fus.CidrExternalUsageUtil
import com.jetbrains.cidr.meson.MesonLog
import com.jetbrains.cidr.meson.MesonUtil
import com.jetbrains.cidr.meson.bundle.MesonBundle
import com.jetbrains.cidr.meson.ID

import javax.swing.Icon

import kotlin.ReplaceWith

class MesonProjectOpenProcessor : CidrProjectOpenProcessor(MesonProjectOpenUtils.helper) {
  override fun getName(): String = MesonBundle.message("meson")

  /**
   * Asks the base class about the resolved build file, not about the file the user picked.
   */
  override fun canOpenProject(file: VirtualFile): Boolean {
    val mesonFile = MesonProjectOpenUtils.helper.findSupportedSubFile(file) ?: return false
    return super.canOpenProject(mesonFile)
  }

  @Deprecated("Use openProjectAsync(VirtualFile, ProjectOpenOptions) instead",
              ReplaceWith("openProjectAsync(virtualFile, projectOpenOptions)"))
  override suspend fun openProjectAsync(virtualFile: VirtualFile,
                                        projectToClose: Project?,
                                        forceOpenInNewFrame: Boolean): Project? {
    val mesonFile = MesonProjectOpenUtils.helper.findSupportedSubFile(virtualFile) ?: return null
    MesonLog.LOG.assertTrue(!mesonFile.isDirectory)

    // Returning here skips the usage logging and the linking, which run only for newly opened
    // projects.
    val existingProject = MesonProjectOpenUtils.helper.openExistingProjectInDirectory(mesonFile, projectToClose, forceOpenInNewFrame)
    if (existingProject != null) return existingProject

    val file = VfsUtilCore.virtualToIoFile(mesonFile)
    val spec = OpenProjectSpec(file)

    val project = MesonProjectOpenUtils.helper.openProject(mesonFile, projectToClose, forceOpenInNewFrame, spec) ?: return null

    CidrExternalUsageUtil.logProjectCreated(ID, project)
    MesonUtil.linkMesonProject(project, mesonFile.parent!!)
    return project
  }

  override fun getIcon(): Icon? = AllIcons.Nodes.Project
}

internal val DATA_KEY = Key.create<OpenProjectSpec>("MESON_TO_OPEN_KEY")
