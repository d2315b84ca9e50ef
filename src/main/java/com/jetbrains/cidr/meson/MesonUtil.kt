package com.jetbrains.cidr.meson

import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.meson.settings.MesonProjectSettings
import com.jetbrains.cidr.meson.settings.MesonSettings
import java.nio.file.Files
import java.nio.file.Path

object MesonUtil {
  const val MESON_BUILD_FILE = "meson.build"

  fun isMesonFile(file: VirtualFile): Boolean = !file.isDirectory && file.name == MESON_BUILD_FILE

  /**
   * The settings of the Meson project linked at [projectPath], which names the project folder or a
   * file in it; null when none is linked there.
   */
  fun linkedProjectSettings(project: Project, projectPath: String): MesonProjectSettings? {
    val settings = MesonSettings.getInstance(project)
    val path = Path.of(projectPath)
    return settings.getLinkedProjectSettings(projectPath)
           ?: path.parent?.takeUnless { Files.isDirectory(path) }?.let { settings.getLinkedProjectSettings(it.toString()) }
  }

  /**
   * Links the Meson project in [projectDirectory] (with the default profile, when it is not linked
   * yet) and loads it.
   */
  fun linkMesonProject(project: Project, projectDirectory: VirtualFile) {
    val projectPath = ExternalSystemApiUtil.toCanonicalPath(projectDirectory.path)
    val settings = MesonSettings.getInstance(project)
    if (settings.getLinkedProjectSettings(projectPath) == null) {
      settings.linkProject(MesonProjectSettings(projectPath))
    }
    ExternalSystemUtil.refreshProject(projectPath, ImportSpecBuilder(project, ID).build())
  }
}
