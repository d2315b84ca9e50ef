// Stand-in for the IDE platform (host): where a project's files are.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import java.nio.file.Path

object ProjectUtil {
    /** The project's base folder, or null when it has none on disk. */
    @JvmStatic
    fun guessProjectDir(project: Project): VirtualFile? =
        project.basePath?.let { VirtualFileManager.getInstance().findFileByNioPath(Path.of(it)) }
}

fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
