/*
 * Project-level workspace that feeds the C++ roots synchronizer. It takes its source files from
 * the build targets service and its content root from an optional directory. A coroutine scope is
 * kept alongside for use by other callers.
 */
package com.jetbrains.cidr.cpp.runfile

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.PlatformProjectOpenProcessor
import com.jetbrains.cidr.CidrWorkspaceSettings
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizer

import java.io.File

import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
internal class CppFileWorkspace(project: Project, internal val coroutineScope: CoroutineScope) : CidrWorkspace(project), Disposable.Default {
  /**
   * Each target contributes its build configuration's source path, except files that resolve to
   * scratch files. A non-null contentRoot is added as a content root. A null contentRoot adds no
   * content root, and only source files are reported.
   */
  override fun collectRootsInfo(contentRoot: File?): OCRootsSynchronizer.RootsInfo {
    val result = OCRootsSynchronizer.RootsInfo()
    val sourceFiles = project.service<CppFileBuildTargetsService>()
                        .targets
                        .mapNotNull {
                          it.buildConfiguration.sourceFile.takeIf { path -> !ScratchUtil.isScratch(VirtualFileManager.getInstance().findFileByNioPath(path)) }
                        }
    contentRoot?.let {
      result.contentRoots.add(it)
    }
    result.sourceFiles.addAll(sourceFiles.map { it.toFile() })
    return result
  }

  override fun isOCResolveConfigurationEntityEnabled(): Boolean {
    return CidrWorkspaceSettings.isOCResolveConfigurationEntityEnabled()
  }

  /**
   * Temporary projects keep their current content root. Any other project pins the content root to
   * the project path, so it is used when roots are next collected.
   */
  internal fun preserveContentRoot() {
    if (PlatformProjectOpenProcessor.isTempProject(project)) return
    contentRoot = projectPath.toFile()
  }
}
