// Stand-in for the IDE platform (host): which files of a project are excluded. The backend leaves a
// project's build output out of the project: the bin and obj folders beside a project file.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

class ProjectFileIndex private constructor() {
    fun isExcluded(file: VirtualFile): Boolean {
        var path: Path? = runCatching { file.toNioPath() }.getOrNull()
        while (path != null) {
            if (isBuildOutput(path)) return true
            path = path.parent
        }
        return false
    }

    private fun isBuildOutput(path: Path): Boolean {
        if (path.fileName?.toString() !in setOf("bin", "obj") || !Files.isDirectory(path)) return false
        val folder = path.parent ?: return false
        return Files.list(folder).use { files -> files.anyMatch { it.fileName.toString().substringAfterLast('.', "") in setOf("csproj", "fsproj", "vbproj") } }
    }

    companion object {
        private val instance = ProjectFileIndex()

        @JvmStatic
        fun getInstance(project: Project) = instance
    }
}

fun interface ContentIterator {
    fun processFile(fileOrDir: VirtualFile): Boolean
}
